/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): a function the runtime calls by
 * the name its context maps it to.
 */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}

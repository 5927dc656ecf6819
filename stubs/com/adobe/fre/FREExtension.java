/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no package registry serves.
 * Only the members this extension uses. The runtime loads the extension's FREExtension, calls
 * initialize(), then createContext(type), and calls the context's functions by name.
 */
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void initialize();

	void dispose();
}

/*
 * Extension context that maps six function names to newly created function objects on each
 * getFunctions call. Callers look a function up by name and call it with this context and
 * FREObject arguments, as ExtensionStart and UpdateExtensionTest do. dispose has nothing to
 * release.
 */
package com.solvefen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ANEUpdateContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("ANEUpdateInit", new ANEUpdateInit());
		functions.put("ANEPushMessage", new ANEPushMessage());
		functions.put("ANEPushInit", new ANEPushInit());
		functions.put("ANEStopPush", new ANEStopPush());
		functions.put("ANEGetDeviceId", new ANEGetDeviceId());
		functions.put("XingeANEDeal", new XingeANEDeal());
		return functions;
	}

	@Override
	public void dispose() {
	}
}

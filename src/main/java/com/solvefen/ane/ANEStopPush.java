/*
 * Unregisters the host activity from push, undoing the registration made by ANEPushInit.
 */
package com.solvefen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.android.tpush.XGPushManager;

public class ANEStopPush implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		XGPushManager.unregisterPush(context.getActivity());
		return null;
	}
	
}

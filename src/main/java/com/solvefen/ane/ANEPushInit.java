/*
 * Sets up push notifications for the host activity, registers it, and sends any data from a
 * notification click to the AIR side. The call arguments set the debug flag, whether to register
 * with an account, the account, and the JSON key to read. The debug field also decides whether
 * trace logs anything. Registration uses no account, the given account, or the device ID when the
 * account is "device". If a click result is present, its custom content is parsed as JSON and the
 * value under keyName is sent as an ane_getkey status event.
 */
package com.solvefen.ane;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ANEPushInit implements FREFunction {
	private FREContext context = null;
	private Boolean debug = false;
	private Boolean isAcount = false;
	private String acount ="";
	private String keyName ="key1";
	private String iconName = null;

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		context    = freContext;
		// Arguments are read in order, and any failure ends parsing silently. The remaining fields
		// then keep their defaults, or the values from an earlier call, since they are instance
		// fields.
		try{
			debug     = args[0].getAsBool();
			isAcount  = args[1].getAsBool();
			acount    = args[2].getAsString();
			keyName    = args[3].getAsString();
			iconName  = args[4].getAsString();
		}catch(Exception e){}
		XGPushConfig.enableDebug(context.getActivity(), debug);
		XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
		Resources resource = context.getActivity().getResources();
		// The icon is found by the fixed drawable name "icon" in the app's package.
		int iconid = resource.getIdentifier("icon", "drawable", context.getActivity().getPackageName());
		build.setIcon(iconid)
		.setSound(RingtoneManager.getActualDefaultRingtoneUri(context.getActivity(), RingtoneManager.TYPE_NOTIFICATION))
		.setDefaults(Notification.DEFAULT_VIBRATE)
		.setFlags(Notification.FLAG_NO_CLEAR); 
		// The builder is stored under id 2, and the registration below uses it.
		XGPushManager.setPushNotificationBuilder(context.getActivity(), 2, build);
		if(!isAcount){
			XGPushManager.registerPush(context.getActivity());
		}else{
			// "device" means: register with the phone's device id as the account
			if("device".equals(acount)){
				TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				acount  = tm.getDeviceId();
			}
			XGPushManager.registerPush(context.getActivity(), acount);
		}
		// The result is only used when it is not null. An empty or missing custom content is
		// skipped.
		XGPushClickedResult click = XGPushManager.onActivityStarted(context.getActivity());
		if(click!=null){
			trace(click.toString());
			String content = click.getCustomContent();
			if(content != null && content.length() !=0){
				try {
					JSONObject json = new JSONObject(content);
					trace(""+ json);
					// getString throws JSONException if keyName is absent. The catch below then
					// only prints it, and no event is sent.
					String msg =json.getString(keyName);
					context.dispatchStatusEventAsync("ane_getkey",msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		}
		return null;
	}
	
	/**
	 * Logs at error level, and only when the debug argument was true.
	 */
	public void trace(String test){
		if(debug){
			 Log.e("xinge_push", test);
		}
	}
	
	

}

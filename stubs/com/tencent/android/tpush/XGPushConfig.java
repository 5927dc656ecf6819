/*
 * Small working replacement for the Tencent XG push SDK (com.tencent.android.tpush), which no
 * package registry serves: only the members this extension calls. Each app keeps its settings,
 * token, account and tags in its own SharedPreferences. Nothing goes to the network.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class XGPushConfig {
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
	}

	/** Logs what the SDK does while debug is on. */
	static void log(Context context, String message) {
		if (prefs(context).getBoolean("debug", false)) {
			Log.d("XGPush", message);
		}
	}

	public static void enableDebug(Context context, boolean debug) {
		prefs(context).edit().putBoolean("debug", debug).apply();
	}

	public static void setAccessId(Context context, long accessId) {
		prefs(context).edit().putLong("accessId", accessId).apply();
	}

	public static void setAccessKey(Context context, String accessKey) {
		prefs(context).edit().putString("accessKey", accessKey).apply();
	}

	public static String getToken(Context context) {
		// Null until registerPush stores one; unlike XG, where the push server issues it,
		// registerPush derives it locally.
		return prefs(context).getString("token", null);
	}
}

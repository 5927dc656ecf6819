/*
 * Part of the small working replacement for the Tencent XG push SDK (see XGPushConfig).
 * Registration needs an access id and makes the token from the access id, the app and the
 * account; no push server is reached, so no message arrives.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	/** The error code given when no access id is set. */
	static final int ERROR_NO_ACCESS_ID = 10001;
	/** The intent extra that a notification click puts the message's custom content in. */
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public static void registerPush(Context context) {
		registerPush(context, null, null);
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		SharedPreferences prefs = XGPushConfig.prefs(context);
		long accessId = prefs.getLong("accessId", 0);
		if (accessId <= 0) {
			XGPushConfig.log(context, "register failed: no access id");
			if (callback != null) {
				callback.onFail(null, ERROR_NO_ACCESS_ID, "access id not set");
			}
			return;
		}
		// A name-based UUID with dashes removed, so one access id, package and account always give
		// one token, a null account entering as "null"; the XG SDK gets its token from its server
		// instead.
		String token = UUID.nameUUIDFromBytes((accessId + "/" + context.getPackageName() + "/" + account).getBytes())
				.toString().replace("-", "");
		prefs.edit().putString("token", token).putString("account", account).apply();
		XGPushConfig.log(context, "registered account " + account + ", token " + token);
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static void unregisterPush(Context context) {
		XGPushConfig.prefs(context).edit().remove("token").remove("account").remove("tags").apply();
		XGPushConfig.log(context, "unregistered");
	}

	public static void setTag(Context context, String tag) {
		Set<String> tags = tags(context);
		tags.add(tag);
		XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
		XGPushConfig.log(context, "tags " + tags);
	}

	public static void deleteTag(Context context, String tag) {
		Set<String> tags = tags(context);
		tags.remove(tag);
		XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
		XGPushConfig.log(context, "tags " + tags);
	}

	private static Set<String> tags(Context context) {
		return new HashSet<String>(XGPushConfig.prefs(context).getStringSet("tags", new HashSet<String>()));
	}

	public static void setPushNotificationBuilder(Context context, int id, XGBasicPushNotificationBuilder builder) {
		// Only logs the builder; unlike the XG SDK, no notification style is kept or used.
		XGPushConfig.log(context, "notification builder " + id + ": " + builder);
	}

	/** The push notification whose click opened the activity, or null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
		XGPushConfig.log(activity, "activity stopped: " + activity.getClass().getName());
	}
}

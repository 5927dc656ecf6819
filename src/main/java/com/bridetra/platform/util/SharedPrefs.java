/*
 * Each getInstance call wraps the private "dk_platform" preferences file. putBoolean saves with
 * apply, which writes to disk asynchronously, and SuspensionWindowTest reads "update_type" back
 * from the same file.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's settings, kept in the app's SharedPreferences.
 */
public class SharedPrefs {
	private SharedPreferences prefs;

	private SharedPrefs(Context context) {
		prefs = context.getSharedPreferences("dk_platform", Context.MODE_PRIVATE);
	}

	public static SharedPrefs getInstance(Context context) {
		return new SharedPrefs(context);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}

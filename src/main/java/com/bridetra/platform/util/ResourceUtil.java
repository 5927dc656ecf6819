/*
 * Every lookup goes through Resources.getIdentifier in the app's own package, which returns 0 when
 * no resource of that name and type exists; that 0 is handed back to callers unchecked.
 */
package com.bridetra.platform.util;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class ResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

/*
 * Reads the channel from the application's manifest meta-data. The value is converted with
 * toString, so a numeric entry comes back as its digits. An unknown package, absent meta-data or
 * an absent key all give the empty string.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtil {

	/**
	 * The app's channel: the meta-data "channel" of its manifest, or "" when it has none.
	 */
	public static String getChannel(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.get("channel") != null) {
				return metaData.get("channel").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}

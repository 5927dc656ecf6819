/*
 * Thin tagged wrapper over android.util.Log. getLogger creates a new instance on every call, and e
 * logs at error level under that tag.
 */
package com.bridetra.platform.util;

import android.util.Log;

public class DkLog {
	private String tag;

	private DkLog(String tag) {
		this.tag = tag;
	}

	public static DkLog getLogger(String tag) {
		return new DkLog(tag);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}

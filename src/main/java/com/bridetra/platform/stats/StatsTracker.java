/*
 * Stand-in for the platform's statistics client: no statistics server is reached, so each event
 * is recorded to the log.
 */
package com.bridetra.platform.stats;

import android.content.Context;
import android.util.Log;

public class StatsTracker {
	private static StatsTracker instance = null;

	/**
	 * Creates the single shared instance on first use; synchronized so that concurrent first calls
	 * cannot create two instances.
	 */
	public static synchronized StatsTracker getInstance() {
		if (instance == null) {
			instance = new StatsTracker();
		}
		return instance;
	}

	/**
	 * Logs under the tag StatsTracker as "event <code>", for example "event 14", the line
	 * SuspensionWindowTest looks for after a forum tap.
	 */
	public void addEvent(String code) {
		Log.i("StatsTracker", "event " + code);
	}

	public void onEvent(Context context, String name) {
		Log.i("StatsTracker", "event " + name + " from " + context.getPackageName());
	}
}

/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre). The extension gives the
 * functions; the host (the runtime) attaches its Activity and receives the status events.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	/** The host's side: receives what the extension dispatches. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host before any function runs. */
	public void attach(Activity activity, StatusEventListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (listener != null) {
			// Runs the listener at once on this thread, unlike AIR, which delivers the event
			// later.
			listener.onStatusEvent(code, level);
		}
	}
}

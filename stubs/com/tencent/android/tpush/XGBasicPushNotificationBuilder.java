/*
 * Part of the small working replacement for the Tencent XG push SDK (see XGPushConfig): how a
 * received push is shown.
 */
package com.tencent.android.tpush;

import android.net.Uri;

/**
 * Holds values only for toString; unlike XG, nothing builds notifications from them.
 */
public class XGBasicPushNotificationBuilder {
	private int icon;
	private Uri sound;
	private int defaults;
	private int flags;

	public XGBasicPushNotificationBuilder setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public XGBasicPushNotificationBuilder setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	@Override
	public String toString() {
		return "icon=" + icon + " sound=" + sound + " defaults=" + defaults + " flags=" + flags;
	}
}

/*
 * Passes the intent and options unchanged to the given context's startActivity and adds nothing of
 * its own.
 */
package com.bridetra.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DkPlatform {

	/**
	 * Starts one of the platform's screens over the game.
	 */
	public static void invokeActivity(Context context, Intent intent, Bundle options) {
		context.startActivity(intent, options);
	}
}

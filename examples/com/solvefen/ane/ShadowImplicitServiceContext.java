/*
 * Plays Android's part under Robolectric: an app that targets SDK 19 or lower may start a service
 * by an implicit intent (LocalService's action), as Android itself allows.
 */
package com.solvefen.ane;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Takes the place of Robolectric's ContextImpl shadow only to relax validateServiceIntent; every
 * other method is inherited from ShadowContextImpl.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceContext extends ShadowContextImpl {

	@Implementation
	protected void validateServiceIntent(Intent service) {
		Application app = RuntimeEnvironment.getApplication();
		// Targets above 19 keep Robolectric's default check; at 19 or lower the intent is accepted
		// without it.
		if (app.getApplicationInfo().targetSdkVersion > 19) {
			super.validateServiceIntent(service);
		}
	}
}

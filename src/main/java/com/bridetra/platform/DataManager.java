/*
 * Holds the single UserManager that PlatformManager exposes; when PlatformManager.init swaps in a
 * fresh DataManager, every earlier sign-in is lost with it.
 */
package com.bridetra.platform;

public class DataManager {
	private UserManager userManager = new UserManager();

	public UserManager getUserManager() {
		return userManager;
	}
}

/*
 * Stand-in for the platform's sign-in service: no account server is reached. It holds the users
 * that the game signed in through signIn, the last of them as the current user.
 */
package com.bridetra.platform;

import java.util.HashMap;
import java.util.Map;

public class UserManager {
	private Map<String, User> users = new HashMap<String, User>();
	private User currentUser = null;

	/**
	 * Signing in with an id that is already stored replaces that user and makes it current.
	 * Earlier users stay in the map and getUser still returns them.
	 */
	public void signIn(User user) {
		users.put(user.getUserId(), user);
		currentUser = user;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Null while nobody has signed in, as right after PlatformManager.init creates a fresh
	 * DataManager.
	 */
	public String getCurrentUserId() {
		return currentUser == null ? null : currentUser.getUserId();
	}

	public User getUser(String userId) {
		return users.get(userId);
	}
}

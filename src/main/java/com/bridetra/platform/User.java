/*
 * Value pairing a user id with a user type, both fixed by the constructor; UserManager stores
 * users keyed by this id.
 */
package com.bridetra.platform;

/**
 * A signed-in user; user type 0 is a visitor.
 */
public class User {
	private String userId;
	private int userType;

	public User(String userId, int userType) {
		this.userId = userId;
		this.userType = userType;
	}

	public String getUserId() {
		return userId;
	}

	public int getUserType() {
		return userType;
	}
}

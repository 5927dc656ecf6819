/*
 * Process-wide singleton holding the application context, the product id, the DataManager and the
 * platform screens open over the game. getContext and getProductId return null until init has run.
 * init replaces the DataManager, which signs everyone out, but it leaves the screen list
 * untouched. DKContainerActivity adds itself to that list on create and removes itself on destroy,
 * and closePlatform finishes every screen on it.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlatformManager {
	private static PlatformManager instance = null;
	private Context context;
	private String productId;
	private DataManager dataManager = new DataManager();
	/** The platform's screens now open over the game. */
	private List<Activity> screens = new ArrayList<Activity>();

	public static synchronized PlatformManager getInstance() {
		if (instance == null) {
			instance = new PlatformManager();
		}
		return instance;
	}

	/**
	 * Sets the platform up for the game with its product id. Nobody is signed in afterwards.
	 */
	public void init(Context context, String productId) {
		// Keeps the application context rather than the one passed in, so an Activity handed to
		// init is not held by the singleton.
		this.context = context.getApplicationContext();
		this.productId = productId;
		dataManager = new DataManager();
	}

	public Context getContext() {
		return context;
	}

	public String getProductId() {
		return productId;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public void addScreen(Activity screen) {
		screens.add(screen);
	}

	public void removeScreen(Activity screen) {
		screens.remove(screen);
	}

	/**
	 * Closes every platform screen shown over the game.
	 */
	public void closePlatform() {
		// Iterates over a copy, so removeScreen, which DKContainerActivity calls from onDestroy,
		// cannot change the list during the loop; clear then empties the list whether or not
		// onDestroy has run yet.
		for (Activity screen : new ArrayList<Activity>(screens)) {
			screen.finish();
		}
		screens.clear();
	}
}

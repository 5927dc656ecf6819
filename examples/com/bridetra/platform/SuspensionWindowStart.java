/*
 * The floating window's start: plays the game's part, and Android's under Robolectric. It sets the
 * platform up with -Dproduct, signs in -DuserId with -DuserType (0 is a visitor), sets the menu
 * items of -Ditems ("title=value,title=value"), calls init() and, for each title in -Dtap, taps
 * the icon, prints the menu's visible entries and badge, taps that entry, and prints what opened.
 */
package com.bridetra.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.model.SuspensionMenuItem;
import com.bridetra.platform.view.common.SuspensionWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuspensionWindowStart {
	/**
	 * Robolectric's application: it serves as the platform's context, and its shadow is read for
	 * popups and started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every container screen built while replaying taps. It is kept across rounds, so each round
	 * can report which earlier screens a later entry has finished.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();

	@Test
	public void start() {
		// Product defaults to "102" and the user to "u1" of type 1. init creates a fresh
		// DataManager, so the sign-in must come after it or it would be dropped.
		PlatformManager.getInstance().init(app, System.getProperty("product", "102"));
		PlatformManager.getInstance().getDataManager().getUserManager().signIn(
				new User(System.getProperty("userId", "u1"), Integer.parseInt(System.getProperty("userType", "1"))));
		// A new list replaces whatever the static held, so only the -Ditems entries reach init.
		SuspensionWindow.suspensionItems = new ArrayList<SuspensionMenuItem>();
		// An empty -Ditems still splits into one empty string, so one item with an empty title and
		// an empty value is added. Splitting at the first "=" only keeps a value that itself ends
		// in "=" whole. The title is trimmed but the value is not, and an entry without "=" gets
		// the value "".
		for (String entry : System.getProperty("items", "").split(",")) {
			String[] parts = entry.split("=", 2);
			SuspensionMenuItem item = new SuspensionMenuItem();
			item.setTitle(parts[0].trim());
			item.setValue(parts.length > 1 ? parts[1] : "");
			SuspensionWindow.suspensionItems.add(item);
		}
		SuspensionWindow.getInstance(app).init();
		// Runs the main looper's queued work, so whatever init posted has happened before the
		// windows are read.
		idle();
		// Views added through the window manager, read from its Robolectric shadow. An empty list
		// means init showed no icon, as for a run with nobody signed in.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		if (windows.isEmpty()) {
			System.out.println("no window");
			return;
		}
		// The first added view is taken as the icon's container, and its first child as the icon.
		ViewGroup container = (ViewGroup) windows.get(0);
		ImageView icon = (ImageView) container.getChildAt(0);
		// Prints the resource entry name the drawable was created from, such as
		// dk_suspension_window_normal, rather than the numeric id.
		System.out.println("icon " + name(shadowOf(icon.getDrawable()).getCreatedFromResId()));
		// An empty -Dtap still gives one round with the title "". That round opens and prints the
		// menu, and clicks only a row whose title is empty.
		for (String title : System.getProperty("tap", "").split(",")) {
			// A down and an up at the same point with no move between them make a tap on the icon,
			// which opens the menu popup.
			container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			idle();
			// The latest popup is taken to be the menu just opened. The name of its background
			// resource shows which variant was chosen, for example left, right, hint or visitor.
			ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
			System.out.println("menu " + name(shadowOf(menu.getBackground()).getCreatedFromResId()));
			View tapped = null;
			for (int i = 0; i < menu.getChildCount(); i++) {
				// Each menu child is a row whose second child is the title and whose third, when
				// present, is the badge. getChildAt gives null past the last child, which the
				// badge null check covers.
				LinearLayout row = (LinearLayout) menu.getChildAt(i);
				String rowTitle = ((TextView) row.getChildAt(1)).getText().toString();
				// Only visible rows are printed, but the title match below also runs on hidden
				// rows.
				if (row.getVisibility() == View.VISIBLE) {
					View badge = row.getChildAt(2);
					System.out.println("  entry " + rowTitle + (badge != null && badge.getVisibility() == View.VISIBLE
							? " [" + ((TextView) badge).getText() + "]" : ""));
				}
				if (rowTitle.equals(title.trim())) {
					tapped = row;
				}
			}
			// A title that matches no row clicks nothing and moves on to the next title.
			if (tapped == null) {
				continue;
			}
			System.out.println("tap " + title.trim());
			tapped.performClick();
			idle();
			Intent started;
			// Drains every activity the click started. Each one is built as DKContainerActivity
			// with that intent, so its onCreate reads function_code, tips and url from it.
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				Activity screen = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
				screens.add(screen);
				// The content's first child is the WebView or TextView that onCreate set; for a
				// WebView the last loaded url is printed.
				View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
				System.out.println("opened " + started.getComponent().getClassName() + " " + started.getExtras() + " | title "
						+ screen.getTitle() + (content instanceof WebView ? " | loads " + shadowOf((WebView) content).getLastLoadedUrl() : ""));
			}
			// Lists every screen built so far and whether finish was called on it, so an entry
			// that closes the platform shows earlier screens as closed.
			for (Activity screen : screens) {
				System.out.println("  screen " + screen.getTitle() + (screen.isFinishing() ? " closed" : " open"));
			}
		}
	}

	/**
	 * Turns a resource id into its entry name for readable output.
	 */
	private String name(int resId) {
		return app.getResources().getResourceEntryName(resId);
	}

	/**
	 * Runs only the tasks already due on the main looper and does not advance the clock, so
	 * delayed work such as the icon's hide after hideDelay does not run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

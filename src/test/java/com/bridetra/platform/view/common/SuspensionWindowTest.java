/*
 * Drives SuspensionWindow under Robolectric. Each test resets the window singleton and the
 * platform, optionally signs a user in, fills the static item list and calls init. It then plays
 * touches through the icon's container view and reads back window parameters, menu rows and
 * started intents. Drawables are compared by the resource id they were created from, and the menu
 * is the content of the latest popup. idle never advances the clock, so delayed work runs only
 * where a test calls idleFor.
 */
package com.bridetra.platform.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridetra.platform.PlatformManager;
import com.bridetra.platform.User;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.model.SuspensionMenuItem;
import com.solvefen.ane.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SuspensionWindowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SuspensionWindow window;

	@Before
	public void setUp() throws Exception {
		// Clears the private static singleton so getInstance builds a new window in every test.
		// init then creates a fresh DataManager, so nobody is signed in until show signs someone
		// in.
		Field instance = SuspensionWindow.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PlatformManager.getInstance().init(app, "102");
	}

	/** Signs a user of the given type in (none for -1), sets the items ("title=value") and shows the window. */
	private void show(int userType, String... items) {
		// -1 leaves nobody signed in, the case in which init must show no icon.
		if (userType >= 0) {
			PlatformManager.getInstance().getDataManager().getUserManager().signIn(new User("u1", userType));
		}
		// Items are parsed as in SuspensionWindowStart: everything after the first "=" is the
		// value, and "个人中心" alone gets the value "". Titles are not trimmed here, though.
		SuspensionWindow.suspensionItems = new ArrayList<SuspensionMenuItem>();
		for (String entry : items) {
			SuspensionMenuItem item = new SuspensionMenuItem();
			String[] parts = entry.split("=", 2);
			item.setTitle(parts[0]);
			item.setValue(parts.length > 1 ? parts[1] : "");
			SuspensionWindow.suspensionItems.add(item);
		}
		window = SuspensionWindow.getInstance(app);
		window.init();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The icon's window, or null. */
	private ViewGroup container() {
		// Returns the last LinearLayout held by the window manager, skipping views of other types,
		// or null once destroy or an init without a user leaves none.
		ViewGroup found = null;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof LinearLayout) {
				found = (ViewGroup) view;
			}
		}
		return found;
	}

	private WindowManager.LayoutParams params() {
		return (WindowManager.LayoutParams) container().getLayoutParams();
	}

	private void touch(int action, int x, int y) {
		container().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the icon where it is and gives the menu that opened, or null. */
	private ViewGroup tap(int x) {
		touch(MotionEvent.ACTION_DOWN, x, 10);
		touch(MotionEvent.ACTION_UP, x, 10);
		idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Null when no popup was ever shown or the latest one is closed.
		return popup != null && popup.isShowing() ? (ViewGroup) popup.getContentView() : null;
	}

	private static int drawable(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private int icon() {
		return shadowOf(window.iconView.getDrawable()).getCreatedFromResId();
	}

	private static boolean shown(ViewGroup menu, int rowId) {
		return menu.findViewById(rowId).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the badge text only while the badge is visible, so a hidden badge and an absent
	 * count both read as "".
	 */
	private static String badge(ViewGroup menu) {
		TextView badge = menu.findViewById(R.id.dk_hint_sus_message);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Clicks the row, runs queued work, and returns the first activity started since the last one
	 * was taken, or null.
	 */
	private Intent tapEntry(ViewGroup menu, int rowId) {
		menu.findViewById(rowId).performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void initShowsTheIconOnlyForASignedInUser() {
		// Without a sign-in, init adds no window. After signing in, the second show's init adds it
		// with the normal icon at the TYPE_PRIORITY_PHONE window type.
		show(-1, "消息=0");
		assertNull(container());
		show(1, "消息=0");
		assertEquals(R.drawable.dk_suspension_window_normal, icon());
		assertEquals(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE, params().type);
	}

	@Test
	public void dragMovesTheIconAndSnapsItToTheSideItIsLiftedOn() {
		show(1, "个人中心");
		// The move from (10,10) to (300,60) shifts the window's y by 60 - 10 = 50 at once. x
		// settles only on the up, at 320, because the icon is lifted on the right side.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 300, 60);
		assertEquals(50, params().y);
		touch(MotionEvent.ACTION_UP, 300, 60);
		assertEquals(320, params().x);
		// After the snap the menu takes the right-hand background and its window gets right
		// gravity.
		ViewGroup menu = tap(310);
		assertEquals(R.drawable.dk_suspension_window_bg_right, drawable(menu));
		assertEquals(Gravity.RIGHT, ((WindowManager.LayoutParams) menu.getRootView().getLayoutParams()).gravity);
	}

	@Test
	public void anUpFarFromTheLastMoveSnapsByTheIconsPlace() {
		show(1, "个人中心");
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// An up 290 pixels from the down, with no move in between, leaves x at 0 on the left. It
		// is not a tap either, so no popup is ever created.
		touch(MotionEvent.ACTION_UP, 300, 10);
		assertEquals(0, params().x);
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void tapOpensTheMenuWithTheItemsAndABlankTapClosesIt() {
		// For a type-1 user, the account, message and forum rows show. The safe-update row stays
		// hidden although 安全升级 is listed, as does the prefecture row with no item. A count of 0
		// leaves the badge empty.
		show(1, "个人中心", "消息=0", "论坛=http://bbs.example/?ch=", "安全升级");
		ViewGroup menu = tap(10);
		assertEquals(R.drawable.dk_suspension_window_bg_left, drawable(menu));
		assertTrue(shown(menu, R.id.layout_suspension_account) && shown(menu, R.id.layout_suspension_message)
				&& shown(menu, R.id.layout_suspension_forum));
		assertFalse(shown(menu, R.id.layout_suspension_prefecture) || shown(menu, R.id.layout_suspension_safeupdate));
		assertEquals("", badge(menu));
		// A click on the menu view itself, outside any row, closes the popup.
		menu.performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void forumOpensTheContainerWithTheChannelAndAccountClosesIt() {
		Bundle metaData = new Bundle();
		metaData.putString("channel", "market");
		// Puts the channel "market" into the app's manifest meta-data, where ChannelUtil reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		show(1, "个人中心", "论坛=http://bbs.example/?ch=");
		Intent forum = tapEntry(tap(10), R.id.layout_suspension_forum);
		assertEquals(DKContainerActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals(3001, forum.getIntExtra("function_code", 0));
		assertEquals("论坛", forum.getStringExtra("tips"));
		// Under product "102" the forum url ends in the value asserted here rather than the
		// manifest channel, and the tap also logs stats event 14.
		assertEquals("http://bbs.example/?ch=com.example.app.s91", forum.getStringExtra("url"));
		assertTrue(ShadowLog.getLogsForTag("StatsTracker").stream().anyMatch(item -> item.msg.equals("event 14")));

		// After re-init with product "7" the forum url ends in the channel "market" instead. The
		// container built from the first forum intent registers itself with PlatformManager. The
		// account row then starts nothing and finishes that screen.
		PlatformManager.getInstance().init(app, "7");
		Activity screen = Robolectric.buildActivity(DKContainerActivity.class, forum).setup().get();
		assertEquals("http://bbs.example/?ch=market", tapEntry(tap(10), R.id.layout_suspension_forum).getStringExtra("url"));
		assertNull(tapEntry(tap(10), R.id.layout_suspension_account));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aVisitorGetsSafeUpdateInsteadOfAccountAndMessages() {
		// A visitor with 5 messages gets the visitor icon and background, no account row, visible
		// safe-update and gifts rows, and still no badge.
		show(0, "个人中心", "消息=5", "安全升级", "礼包");
		assertEquals(R.drawable.dk_suspension_window_visitor_hint, icon());
		ViewGroup menu = tap(10);
		assertEquals(R.drawable.dk_suspension_window_bg_left_visitor, drawable(menu));
		assertFalse(shown(menu, R.id.layout_suspension_account));
		assertTrue(shown(menu, R.id.layout_suspension_safeupdate) && shown(menu, R.id.layout_suspension_gifts));
		assertEquals("", badge(menu));
		// For a visitor the message row starts function 8001 and stores update_type false in
		// dk_platform. The default of true in the read shows that a write really happened.
		assertEquals(8001, tapEntry(menu, R.id.layout_suspension_message).getIntExtra("function_code", 0));
		assertFalse(app.getSharedPreferences("dk_platform", 0).getBoolean("update_type", true));
	}

	@Test
	public void messageCountSetsTheIconAndTheBadge() {
		show(1, "消息=0");
		// A count of 3 switches to the hint icon and background and shows "3"; later a count of 12
		// shows "9+".
		window.setMessageCount(3);
		idle();
		assertEquals(R.drawable.dk_suspension_window_normal_hint, icon());
		ViewGroup menu = tap(10);
		assertEquals(R.drawable.dk_suspension_window_bg_left_hint, drawable(menu));
		assertEquals("3", badge(menu));
		// Closes the menu so the next tap opens a fresh one showing the new count.
		menu.performClick();
		window.setMessageCount(12);
		idle();
		assertEquals("9+", badge(tap(10)));
		// Setting the message item's value to "0" and calling refresh restores the normal icon and
		// closes the menu that is open.
		SuspensionWindow.suspensionItems.get(0).setValue("0");
		window.refresh();
		assertEquals(R.drawable.dk_suspension_window_normal, icon());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void hideAndShowWindow() {
		show(1, "消息=0");
		window.hideWindow();
		idle();
		assertFalse(window.isVisible());
		window.showWindow();
		idle();
		assertTrue(window.isVisible());
	}

	@Test
	public void theIconGivesWayToTheSideButtonAndATouchBringsItBack() {
		show(1, "消息=0");
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 100);
		// idleFor advances the clock by hideDelay (3000 ms), so the delayed hide runs; idle alone
		// would leave it pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(window.hideDelay));
		// The side button is the container's second child, added by hideRunnable next to the icon.
		// It has the left selector because the icon sits on the left.
		View button = container().getChildAt(1);
		assertEquals(View.GONE, window.iconView.getVisibility());
		assertEquals(R.drawable.dk_suspension_btn_left_selector, drawable(button));
		// The down reaches showIconListener, which hides the button and shows the icon again.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(View.VISIBLE, window.iconView.getVisibility());
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void destroyRemovesTheWindow() {
		show(1, "消息=0");
		// destroy removes the window at once; no idle is needed before the check.
		window.destroy();
		assertNull(container());
	}
}

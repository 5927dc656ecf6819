/*
 * Shows a draggable icon in a system-level floating window and, when the icon is tapped rather
 * than dragged, a popup menu of platform features. The static suspensionItems list drives both the
 * icon artwork (visitor, plain or unread-hint) and which menu rows appear and which URLs they
 * open. init must run first: it builds the WindowManager and layout params that createWindow, the
 * drag listener and destroy rely on. createWindow rebuilds the icon views, the drag listener moves
 * the icon, snaps it to a screen edge and toggles the menu, and bindMenuItems wires the rows on
 * each tap. Menu actions launch DKContainerActivity or close the platform, then dismiss the popup
 * and re-arm the inherited auto-hide timer.
 */
package com.bridetra.platform.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.PlatformManager;
import com.bridetra.platform.stats.StatsTracker;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.model.SuspensionMenuItem;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.SharedPrefs;
import com.bridetra.platform.util.ChannelUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One shared instance is handed out by getInstance; instance fields hold the window and drag
 * state, while the menu data sits in the static suspensionItems list so it can be set whether or
 * not the instance exists yet.
 */
public class SuspensionWindow extends FloatingWindowBase {
	/**
	 * Created lazily by getInstance from the first context passed in; contexts passed on later
	 * calls are ignored.
	 */
	private static SuspensionWindow instance = null;
	private Context context = null;
	/**
	 * Screen position last applied during a drag; move events compare against it for the 5-pixel
	 * threshold and advance the y offset by the difference from it.
	 */
	private float lastRawX = 0;
	private float lastRawY = 0;
	/**
	 * Touch point inside the icon at press time; subtracting touchDownX from the raw x keeps the
	 * same point of the icon under the finger while dragging.
	 */
	private int touchDownX;
	private int touchDownY;
	/**
	 * Screen position at press time, compared on release to tell a tap from a drag.
	 */
	private float rawDownX;
	private float rawDownY;
	private WindowManager.LayoutParams layoutParams;
	private Display display = null;
	/**
	 * Edge the icon last snapped to; it picks the menu view, the popup gravity and the button
	 * selector.
	 */
	private boolean isLeftSide = true;
	private boolean isDragging = false;
	/**
	 * View placed in the popup; it starts as its own inflation of the left layout and is switched
	 * to leftBgView or rightBgView when the icon is released.
	 */
	private View menuView = null;
	private View leftBgView = null;
	private View rightBgView = null;
	/**
	 * 悬浮窗图标的容器
	 */
	private ViewGroup container = null;
	private WindowManager windowManager = null;
	private boolean visible = true;
	/**
	 * Unread count parsed from the value of the item titled 消息; it selects the icon artwork and
	 * the badge text.
	 */
	private int messageCount;
	private TextView messageHint;
	/**
	 * Menu URLs keyed by row, filled by bindMenuItems and read by the click listeners;
	 * createWindow replaces it with an empty map.
	 */
	private HashMap<String, String> urlMap = null;
	/**
	 * 0 is treated as a visitor throughout: visitor artwork, no account row, the safe-update row
	 * shown, and message and gift taps redirected to the safe-update screen.
	 */
	private int userType;
	/**
	 * Badge text once the count reaches 10.
	 */
	private String maxMessageText = "9+";
	private MenuPopupWindow menuPopup;
	private LinearLayout accountLayout;
	private LinearLayout messageLayout;
	private LinearLayout prefectureLayout;
	private LinearLayout forumLayout;
	private LinearLayout recommendLayout;
	private LinearLayout customerLayout;
	private LinearLayout safeUpdateLayout;
	private LinearLayout giftsLayout;
	private View accountText;
	private View messageText;
	private View prefectureText;
	private View forumText;
	private View recommendText;
	private View customerText;
	private View accountIcon;
	private View messageIcon;
	private View prefectureIcon;
	private View forumIcon;
	private View recommendIcon;
	private View customerIcon;
	private View giftsText;
	private View safeUpdateText;
	private View giftsIcon;
	private View safeUpdateIcon;
	private String productId = "102";
	/**
	 * Each item's title selects a menu row; its value is a URL for content rows and the unread
	 * count for the 消息 row. While null, setMessageCount, refresh and bindMenuItems return early
	 * and createWindow attaches no icon for a non-visitor.
	 */
	public static ArrayList<SuspensionMenuItem> suspensionItems;
	private LayoutInflater inflater;
	/**
	 * Handler用于用户控制悬浮窗图表显示控制
	 */
	private Handler visibilityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Message 1 shows the container and 2 hides it; they come from showWindow and
			// hideWindow, so the change runs on the thread whose Looper this Handler was created
			// on rather than on the caller's.
			switch (msg.what) {
			case 1: {

				if (container != null) {
					container.setVisibility(View.VISIBLE);
				}
				break;
			}

			case 2: {

				if (container != null) {
					container.setVisibility(View.GONE);
				}
				break;
			}

			default:
				break;
			}
		}

	};

	/**
	 * Private so getInstance is the only way to obtain the window; FloatingWindowBase receives the
	 * same context.
	 */
	private SuspensionWindow(Context context) {
		super(context);
		this.context = context;
	}

	public static SuspensionWindow getInstance(Context context) {
		if (instance == null) {
			instance = new SuspensionWindow(context);
		}
		return instance;
	}

	/**
	 * Swaps the 消息 item for a new one whose value is the count as text, then rebuilds the whole
	 * window. Example: [A, 消息, B] with count 3 ends as [A, B, 消息 "3"], since the replacement is
	 * appended at the end.
	 */
	public void setMessageCount(int count) {
		if (suspensionItems == null) {
			return;
		}
		for (int i = 0; i < suspensionItems.size(); i++) {
			if ("消息".equals(suspensionItems.get(i).getTitle())) {
				SuspensionMenuItem item = new SuspensionMenuItem();
				item.setTitle("消息");
				item.setValue(count + "");
				suspensionItems.remove(i);
				suspensionItems.add(item);
			}
		}
		createWindow();
	}

	/**
	 * Nothing is set up while no user is logged in, so createWindow, showWindow and the drag
	 * handlers, which use windowManager, layoutParams and the container, depend on this having run
	 * with a user present.
	 */
	public void init() {
		if (PlatformManager.getInstance().getDataManager().getUserManager().getCurrentUser() == null) {
			return;
		}
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		layoutParams = new WindowManager.LayoutParams();
		// LEFT alone leaves the vertical position centred, so layoutParams.y is an offset from the
		// middle of the screen.
		layoutParams.gravity = Gravity.LEFT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable keeps key input with the app below, not touch modal lets touches outside
		// the icon reach the windows behind, and the screen stays on while the icon is attached.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// A system window type, so the icon floats above other applications' windows.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		createWindow();
	}

	/**
	 * Looks up the current user by id on each call, so userType follows whoever is logged in now.
	 */
	private void refreshUserType() {
		userType = PlatformManager.getInstance().getDataManager().getUserManager()
				.getUser(PlatformManager.getInstance().getDataManager().getUserManager().getCurrentUserId()).getUserType();
	}

	/**
	 * Updates artwork on the views already built without re-adding the window, and closes any open
	 * menu so the next tap rebinds rows with the new count. The 消息 value must parse as a decimal
	 * integer, or Integer.valueOf throws NumberFormatException.
	 */
	public void refresh() {
		refreshUserType();
		if (suspensionItems == null) {
			return;
		}
		messageCount = 0;
		for (int i = 0; i < suspensionItems.size(); i++) {
			if ("消息".equals(suspensionItems.get(i).getTitle())) {
				messageCount = Integer.valueOf(suspensionItems.get(i).getValue());
			}
		}
		// Visitor wins over any count; otherwise a count of 0 gives the plain artwork and any
		// other count, such as 3, the hint artwork.
		if (userType == 0) {
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_visitor_hint"));
			leftBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_left_visitor"));
			rightBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_right_visitor"));
		} else if (messageCount == 0) {
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal"));
			leftBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_left"));
			rightBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_right"));
		} else {
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal_hint"));
			leftBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_left_hint"));
			rightBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_right_hint"));
		}
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}
		scheduleAutoHide();
	}

	/**
	 * Tears down any previous container and builds fresh views on each call, so listeners set by
	 * bindMenuItems and URLs in urlMap are gone until the menu is opened again.
	 */
	public void createWindow() {
		refreshUserType();
		// Removal failures are swallowed so a container that was never attached or already removed
		// does not stop the rebuild.
		try {
			if (container != null) {
				container.removeAllViews();
				windowManager.removeView(container);
			}
		} catch (Exception e) {
		}
		container = new LinearLayout(context);
		if (hideHandler == null) {
			hideHandler = new Handler();
		}
		urlMap = new HashMap<String, String>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconView = new ImageView(context);
		// Three separate inflations: menuView and leftBgView are distinct instances of the left
		// layout and rightBgView is the right one; the release handler later points menuView at
		// one of the background views.
		menuView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_left_view"), null);
		leftBgView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_left_view"), null);
		rightBgView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_right_view"), null);
		// //////////设置消息框提示////////////////////
		// //////////根据用户类型控制显示选项////////////////////
		if (userType == 0) {
			// Visitors get no badge, so the count is forced to 0 without reading the item list.
			messageCount = 0;
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_visitor_hint"));
			leftBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_left_visitor"));
			rightBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_right_visitor"));
		} else {
			// Returning here leaves the new container unattached, so no icon appears until the
			// window is built again with menu data.
			if (suspensionItems == null) {
				return;
			}
			messageCount = 0;
			for (int i = 0; i < suspensionItems.size(); i++) {
				if ("消息".equals(suspensionItems.get(i).getTitle())) {
					messageCount = Integer.valueOf(suspensionItems.get(i).getValue());
				}
			}
			if (messageCount == 0) {
				iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal"));
				leftBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_left"));
				rightBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_right"));
			} else {
				iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal_hint"));
				leftBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_left_hint"));
				rightBgView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_bg_right_hint"));
			}
		}
		container.setOnTouchListener(dragListener);
		container.setOnLongClickListener(longClickListener);
		// The selector follows the current side; the release handler recomputes it after every
		// snap.
		buttonSelectorRes = isLeftSide ? ResourceUtil.getDrawableId(context, "dk_suspension_btn_left_selector") : ResourceUtil.getDrawableId(context, "dk_suspension_btn_right_selector");
		// //////////添加到容器////////////////////
		container.addView(iconView, 0);
		// Reuses the layout params from init, so the icon keeps its last dragged position across
		// rebuilds.
		windowManager.addView(container, layoutParams);

	}

	/**
	 * Rows are looked up in the current menuView on each call because it may have switched between
	 * left and right views since the last bind. A row is made visible only when its title is in
	 * the list; rows with no item keep whatever visibility the layout gives them.
	 */
	private void bindMenuItems() {
		if (suspensionItems == null) {
			return;
		}
		accountText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_account"));
		accountIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_account"));
		messageText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_message"));
		messageIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_message"));
		prefectureText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_prefecture"));
		prefectureIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_prefecture"));
		forumText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_forum"));
		forumIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_forum"));
		recommendText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_recommend"));
		recommendIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_recommend"));
		customerText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_customer"));
		customerIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_customer"));
		messageHint = (TextView) menuView.findViewById(ResourceUtil.getViewId(context, "dk_hint_sus_message"));

		giftsText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_gifts"));
		giftsIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_gifts"));
		safeUpdateText = menuView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_safeupdate"));
		safeUpdateIcon = menuView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_safeupdate"));

		messageLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_message"));
		accountLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_account"));
		prefectureLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_prefecture"));
		forumLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_forum"));
		recommendLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_recommend"));
		customerLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_customer"));
		safeUpdateLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_safeupdate"));
		giftsLayout = (LinearLayout) menuView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_gifts"));
		// *********************************** 对每个菜单项进行监听 **************************************/
		for (int i = 0; i < suspensionItems.size(); i++) {
			String title = suspensionItems.get(i).getTitle();
			String url = suspensionItems.get(i).getValue();
			if ("个人中心".equals(title)) {
				// The account row is hidden for visitors, the reverse of the safe-update row
				// further down.
				if (userType == 0) {
					accountLayout.setVisibility(View.GONE);
				} else {
					accountLayout.setVisibility(View.VISIBLE);
				}
				accountText.setOnClickListener(accountClickListener);
				accountIcon.setOnClickListener(accountClickListener);
				accountLayout.setOnClickListener(accountClickListener);

			} else if ("消息".equals(title)) {

				// Badge: 0 hides it, 1 to 9 shows the digit, 10 or more shows maxMessageText, so
				// 12 shows "9+". A negative count leaves the badge as it was.
				if (messageCount == 0) {
					messageHint.setVisibility(View.GONE);
				} else if (messageCount > 0 && messageCount < 10) {
					messageHint.setText(messageCount + "");
					messageHint.setVisibility(View.VISIBLE);
				} else if (messageCount >= 10) {
					messageHint.setText(maxMessageText);
					messageHint.setVisibility(View.VISIBLE);
				}
				messageLayout.setVisibility(View.VISIBLE);
				messageText.setOnClickListener(messageClickListener);
				messageIcon.setOnClickListener(messageClickListener);
				messageLayout.setOnClickListener(messageClickListener);

			} else if ("专区".equals(title)) {
				// Stored under a fixed key for prefectureClickListener; if two items share this
				// title, the later one's URL wins.
				urlMap.put("prefecture_url", url);
				prefectureLayout.setVisibility(View.VISIBLE);
				prefectureText.setOnClickListener(prefectureClickListener);
				prefectureIcon.setOnClickListener(prefectureClickListener);
				prefectureLayout.setOnClickListener(prefectureClickListener);

			} else if ("论坛".equals(title)) {
				urlMap.put("forum_url", url);
				forumLayout.setVisibility(View.VISIBLE);
				forumText.setOnClickListener(forumClickListener);
				forumIcon.setOnClickListener(forumClickListener);
				forumLayout.setOnClickListener(forumClickListener);
			} else if ("推荐".equals(title)) {
				urlMap.put("recommend_url", url);
				recommendLayout.setVisibility(View.VISIBLE);
				recommendText.setOnClickListener(recommendClickListener);
				recommendIcon.setOnClickListener(recommendClickListener);
				recommendLayout.setOnClickListener(recommendClickListener);

			} else if ("客服".equals(title)) {
				customerLayout.setVisibility(View.VISIBLE);
				customerText.setOnClickListener(customerClickListener);
				customerIcon.setOnClickListener(customerClickListener);
				customerLayout.setOnClickListener(customerClickListener);

			} else if ("安全升级".equals(title)) {
				if (userType == 0) {
					safeUpdateLayout.setVisibility(View.VISIBLE);
				} else {
					safeUpdateLayout.setVisibility(View.GONE);
				}

				safeUpdateText.setOnClickListener(safeUpdateClickListener);
				safeUpdateIcon.setOnClickListener(safeUpdateClickListener);
				safeUpdateLayout.setOnClickListener(safeUpdateClickListener);

			} else if ("礼包".equals(title)) {
				giftsLayout.setVisibility(View.VISIBLE);

				giftsText.setOnClickListener(giftsClickListener);
				giftsIcon.setOnClickListener(giftsClickListener);
				giftsLayout.setOnClickListener(giftsClickListener);

			}
		}
	}

	/**
	 * Dragging moves the window, release snaps it to the nearer edge, and a release with little
	 * movement counts as a tap that toggles the menu.
	 */
	private View.OnTouchListener dragListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The view gets the event first; its result is returned only for actions other than
			// down, move and up.
			boolean handled = view.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Resets drag state, records offsets and cancels any pending auto-hide so the icon
				// is not hidden mid-gesture; the icon image is then set again from the user type
				// and count.
				isDragging = false;
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				rawDownX = event.getRawX();
				rawDownY = event.getRawY();
				if (PlatformManager.getInstance().getDataManager().getUserManager().getCurrentUser() != null) {
					hideHandler.removeCallbacks(hideRunnable);
				}
				if (iconView != null) {

					if (userType == 0) {
						iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_visitor_hint"));
					} else {
						if (messageCount == 0) {
							iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal"));
						} else {
							iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal_hint"));
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				// Moves of 5 pixels or less on both axes are ignored and do not update lastRawX/Y,
				// so small steps add up: 3 px then another 3 px is 6 from the last applied point
				// and moves the icon.
				if (Math.abs(x - lastRawX) > 5 || Math.abs(y - lastRawY) > 5) {
					// x is set absolutely from the finger, while y is advanced by the delta
					// because its offset is measured from the centre rather than the top.
					layoutParams.x = x - touchDownX;
					layoutParams.y = (int) (layoutParams.y + (y - lastRawY));

					if (windowManager != null) {
						windowManager.updateViewLayout(view, layoutParams);
						DkLog.getLogger("DKSuspensionWindow").e("getRawX--" + x + "getRawY--" + y);
						DkLog.getLogger("DKSuspensionWindow").e("params.x--" + layoutParams.x + "params.y--" + layoutParams.y);
					}
					lastRawX = x;
					lastRawY = y;

					isDragging = true;
				} else {

					isDragging = false;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				int[] location = new int[2];

				// With no container there is nothing to snap, so the event is consumed and nothing
				// else runs.
				if (container == null) {
					return true;
				}

				container.getLocationOnScreen(location);

				int sX = location[0];

				// A jump of half the screen width or more between the last applied move and the
				// release snaps by the icon's on-screen x instead and returns without tap
				// detection or auto-hide; only the left branch resets x.
				if (Math.abs(x - lastRawX) >= display.getWidth() / 2) {

					if (sX < display.getWidth() / 2) {

						layoutParams.x = 0;
						isLeftSide = true;
						menuView = leftBgView;
					} else {

						isLeftSide = false;
						menuView = rightBgView;
					}
					windowManager.updateViewLayout(view, layoutParams);

					return false;
				}
				// Normal release: the finger's x picks the edge, so on a 1080-pixel display a
				// release at 600 snaps right and one at 400 snaps left; an x of the display width
				// moves the icon to the right edge.
				if (x < display.getWidth() / 2) {
					layoutParams.x = 0;
					isLeftSide = true;
					menuView = leftBgView;
				} else {

					layoutParams.x = display.getWidth();
					isLeftSide = false;
					menuView = rightBgView;
				}

				// Tap tolerance is an eighth of the icon size: with a 96-pixel icon, moving under
				// 12 pixels on both axes from the press point is a tap that toggles the menu,
				// while 12 or more on either axis counts as a drag.
				int marginX = iconView.getWidth() / 8;
				int marginY = iconView.getHeight() / 8;
				if ((Math.abs(x - rawDownX) >= marginX) || (Math.abs(y - rawDownY) >= marginY)) {

					isDragging = true;
				} else {
					isDragging = false;
					toggleMenuListener.onClick(container);
				}

				windowManager.updateViewLayout(view, layoutParams);
				buttonSelectorRes = isLeftSide ? ResourceUtil.getDrawableId(context, "dk_suspension_btn_left_selector") : ResourceUtil.getDrawableId(context, "dk_suspension_btn_right_selector");
				// Re-arms the auto-hide that was cancelled at press time.
				scheduleAutoHide();

				break;
			}
			default:
				return handled;
			}
			return isDragging;
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			// Long presses are left unconsumed.
			return false;
		}
	};

	/**
	 * Opens the popup only when none is showing; bindMenuItems runs on every non-drag tap, after
	 * the popup is shown, so rows are rebound even when the popup was already open.
	 */
	private View.OnClickListener toggleMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!isDragging) {
				if (menuPopup == null || !menuPopup.isShowing()) {
					menuShowing = true;
					menuPopup = new MenuPopupWindow(context, menuView);
					menuPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					menuPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
					// With a background drawable and outside touchable set, a touch outside the
					// popup dismisses it; focusable lets the popup take input.
					menuPopup.setBackgroundDrawable(new BitmapDrawable());
					menuPopup.setFocusable(true);
					menuPopup.setOutsideTouchable(true);
					menuPopup.setTouchInterceptor(popupTouchListener); // 设置菜单打开后的触摸监听

					// The popup anchors to the side the icon snapped to, with no offset.
					menuPopup.showAtLocation(v, isLeftSide ? Gravity.LEFT : Gravity.RIGHT, 0, 0);

					// Taps on the menu view itself, away from rows that handle their own clicks,
					// close the popup.
					menuView.setOnClickListener(closePopupListener); // 设置点击空白逻辑

					scheduleAutoHide();
					StatsTracker.getInstance().addEvent("9");
					StatsTracker.getInstance().onEvent(context, "cp_window_statistic");
				}
				bindMenuItems();
			}
		}
	};

	/**
	 * Each press inside the popup restarts the auto-hide delay; returning false lets the popup
	 * handle the touch as usual.
	 */
	private View.OnTouchListener popupTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scheduleAutoHide();
			}
			return false;
		}
	};

	private View.OnClickListener closePopupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Dismissing resets menuShowing and restarts the hide timer so the icon stays for the
			// full delay after the menu closes.
			if (menuPopup != null) {
				menuPopup.dismiss();
				menuPopup = null;
				menuShowing = false;
				scheduleAutoHide();
			}
			if (iconView.getVisibility() == View.GONE) {
				iconView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Each row listener performs its action and records a tracking event through StatsTracker.
	 */
	private View.OnClickListener accountClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openAccountCenter();
			StatsTracker.getInstance().addEvent("12");
			StatsTracker.getInstance().onEvent(context, "cp_account_statistic");
		}
	};

	private View.OnClickListener messageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatsTracker.getInstance().addEvent("13");
			StatsTracker.getInstance().onEvent(context, "cp_message_statistic");
			// 游客状态
			if (userType == 0) {
				// Visitors are sent to the safe-update screen instead of messages, with the
				// update_type preference set to false first.
				SharedPrefs.getInstance(PlatformManager.getInstance().getContext()).putBoolean("update_type", false);
				openSafeUpdate();
			} else {
				openMessageCenter();
			}
		}
	};

	private View.OnClickListener prefectureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openContainerUrl("专区", urlMap.get("prefecture_url"));
			StatsTracker.getInstance().addEvent("11");
			StatsTracker.getInstance().onEvent(context, "cp_prefec_statistic");
		}
	};

	private View.OnClickListener forumClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Suffix appended to the forum URL: a fixed value when the platform's product id
			// equals productId, otherwise whatever ChannelUtil reports.
			String channel = "";
			if (productId.equals(PlatformManager.getInstance().getProductId())) {
				channel = "com.example.app.s91";
			} else {
				channel = ChannelUtil.getChannel(context);
			}
			openContainerUrl("论坛", urlMap.get("forum_url") + channel);
			StatsTracker.getInstance().addEvent("14");
			StatsTracker.getInstance().onEvent(context, "cp_forum_statistic");
		}
	};
	private View.OnClickListener recommendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openContainerUrl("推荐", urlMap.get("recommend_url"));

			StatsTracker.getInstance().addEvent("15");
			StatsTracker.getInstance().onEvent(context, "cp_recommend_statistic");
		}
	};
	private View.OnClickListener customerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openCustomerService();
			StatsTracker.getInstance().addEvent("16");
			StatsTracker.getInstance().onEvent(context, "cp_customer_statistic");
		}
	};
	private View.OnClickListener giftsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 游客状态
			if (userType == 0) {
				// Same visitor redirect as the message row; only logged-in non-visitors reach the
				// gifts screen.
				SharedPrefs.getInstance(PlatformManager.getInstance().getContext()).putBoolean("update_type", false);
				openSafeUpdate();
			} else {
				openGifts();
			}
			StatsTracker.getInstance().addEvent("24");
			StatsTracker.getInstance().onEvent(context, "cp_gifts_statistic");
		}
	};
	private View.OnClickListener safeUpdateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 游客状态
			if (userType == 0) {
				// Only visitors get an action; for other users the tap does nothing, matching
				// bindMenuItems hiding this row for them.
				SharedPrefs.getInstance(PlatformManager.getInstance().getContext()).putBoolean("update_type", false);
				openSafeUpdate();
				StatsTracker.getInstance().addEvent("25");
				StatsTracker.getInstance().onEvent(context, "cp_update_safe_statistic");
			}
		}
	};

	/**
	 * 打开用户中心
	 * */
	private void openAccountCenter() {
		// The account row starts no activity; it calls closePlatform and then closes the menu like
		// the other actions.
		closePlatform();

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}

		scheduleAutoHide();
	}

	/**
	 * @Description: 打开容器界面
	 * */
	private void openContainerUrl(String title, String url) {

		// FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity; the title
		// and URL travel as extras beside the function code DKContainerActivity reads, and the
		// launch goes through DkPlatform.invokeActivity.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("tips", title);
		intent.putExtra("url", url);
		intent.putExtra("function_code", 3001);
		DkPlatform.invokeActivity(context, intent, null);

		// Each open method ends the same way: close the menu, reset menuShowing and restart the
		// auto-hide timer.
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}

		scheduleAutoHide();
	}

	/**
	 * @Description: 打开在线客服界面
	 * */
	private void openCustomerService() {

		// Same launch path as openContainerUrl, with only a function code and no title or URL.
		Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("function_code", 4001);
		DkPlatform.invokeActivity(context, intent, null);

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}

		scheduleAutoHide();
	}

	/**
	 * @Description: 打开消息中心
	 * */
	private void openMessageCenter() {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("function_code", 7001);
		DkPlatform.invokeActivity(context, intent, null);

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}

		scheduleAutoHide();
	}

	/**
	 * @Description: 安全升级
	 * */
	public void openSafeUpdate() {

		// Public so code outside the menu can open this screen too; it still closes the menu if
		// one is open.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("function_code", 8001);
		DkPlatform.invokeActivity(context, intent, null);
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}
		scheduleAutoHide();
	}

	/**
	 * @Description: 打开礼包界面
	 * */
	private void openGifts() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("function_code", 6001);
		DkPlatform.invokeActivity(context, intent, null);

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			menuShowing = false;
		}

		scheduleAutoHide();
	}

	/**
	 * @Description: 关闭平台
	 * */
	public void closePlatform() {
		PlatformManager.getInstance().closePlatform();
	}

	/**
	 * Reads the container's visibility, treating INVISIBLE like GONE; the container must exist, so
	 * this works only between createWindow and destroy.
	 */
	public boolean isVisible() {
		// 如果Box的visibility不为可见，相应的布尔值就为不可见
		if (container.getVisibility() == View.VISIBLE) {
			visible = true;
		} else {
			visible = false;
		}
		return visible;
	}

	// 悬浮窗显示
	public void showWindow() {
		// Posts only when the state differs; the change itself happens when visibilityHandler
		// handles message 1, and hideWindow likewise posts message 2.
		if (!isVisible()) {
			visibilityHandler.sendEmptyMessage(1);
		}
	}

	// 悬浮窗隐藏
	public void hideWindow() {
		if (isVisible()) {
			visibilityHandler.sendEmptyMessage(2);
		}
	}

	// 销毁悬浮窗
	public void destroy() {

		// Releases the icon, popup and window but keeps the singleton, so init must run again
		// before createWindow, showWindow or isVisible.
		iconView.setImageResource(0);
		iconView = null;

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}
		container.removeAllViews();
		windowManager.removeView(container);
		container = null;
		windowManager = null;

	}

	/**
	 * @Description: 在一定时间后隐藏悬浮窗
	 * */
	private void scheduleAutoHide() {
		// Auto-hide is scheduled only while a user is logged in. hideHandler is made once, on the
		// first build, so a rebuild keeps a pending hide cancellable.
		if (PlatformManager.getInstance().getDataManager().getUserManager().getCurrentUser() != null) {
			hideHandler.postDelayed(hideRunnable, hideDelay);
		}
	}

	/**
	 * removeCallbacks drops every pending post of hideRunnable, including repeats queued by
	 * several scheduleAutoHide calls.
	 */
	public void cancelAutoHide() {
		hideHandler.removeCallbacks(hideRunnable);
	}

}

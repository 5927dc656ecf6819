/*
 * iconView, hideHandler and buttonSelectorRes are protected and set outside this class, and
 * nothing here posts hideRunnable. On the first run, hideRunnable adds a plain View as the side
 * button to the icon's parent, and it adds a new one whenever the old button sits in another
 * parent. It then shows the button and hides the icon. showIconListener reverses that swap on
 * ACTION_DOWN.
 */
package com.bridetra.platform.view.common;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A floating icon that, once hideRunnable runs, gives way to a button docked at the screen's side.
 */
public class FloatingWindowBase {
	protected ImageView iconView;
	protected Handler hideHandler;
	/**
	 * Delay in milliseconds before the hide; SuspensionWindowTest advances the clock by exactly
	 * this much to see the side button appear.
	 */
	protected int hideDelay = 3000;
	protected boolean menuShowing = false;
	/** The docked button's background, set for the side the icon sits on. */
	protected int buttonSelectorRes;
	private Context context;
	private View sideButton;

	/**
	 * Hides the icon and shows the docked button in its place.
	 */
	protected Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			// Does nothing while there is no icon or the icon is not attached to a ViewGroup.
			if (iconView == null || !(iconView.getParent() instanceof ViewGroup)) {
				return;
			}
			ViewGroup parent = (ViewGroup) iconView.getParent();
			// A new button is made when none exists yet or the icon has moved to another parent,
			// so the button always sits beside the icon.
			if (sideButton == null || sideButton.getParent() != parent) {
				sideButton = new View(context);
				sideButton.setOnTouchListener(showIconListener);
				parent.addView(sideButton);
			}
			// The background is set on every run, because the icon may have moved to the other
			// side since the last hide.
			sideButton.setBackgroundResource(buttonSelectorRes);
			sideButton.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.GONE);
		}
	};

	/**
	 * A touch on the docked button brings the icon back; the touch then goes on to the window.
	 */
	private View.OnTouchListener showIconListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setVisibility(View.GONE);
				if (iconView != null) {
					iconView.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	};

	public FloatingWindowBase(Context context) {
		this.context = context;
	}
}

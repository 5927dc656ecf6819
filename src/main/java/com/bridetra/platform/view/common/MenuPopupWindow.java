/*
 * The view is the popup's content from construction on; showing and dismissing are left to
 * PopupWindow's own methods.
 */
package com.bridetra.platform.view.common;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The floating window's menu: a popup showing the given menu view.
 */
public class MenuPopupWindow extends PopupWindow {

	public MenuPopupWindow(Context context, View menuView) {
		super(context);
		setContentView(menuView);
	}
}

/*
 * Mutable holder for one menu entry's title and value; SuspensionWindow.suspensionItems is a list
 * of these, and a value may be changed in place and picked up on refresh, as SuspensionWindowTest
 * does with the message count.
 */
package com.bridetra.platform.ui.model;

/**
 * An entry of the floating window's menu: its title, and a url or, for "消息", the message count.
 */
public class SuspensionMenuItem {
	private String title;
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Part of the small working replacement for the Tencent XG push SDK (see XGPushConfig): the push
 * notification that opened an activity.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [customContent=" + customContent + "]";
	}
}

/*
 * Part of the small working replacement for the Tencent XG push SDK (see XGPushConfig).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}

/*
 * Serves as the function the ActionScript side calls, with an int action code in args[0] and, for
 * some codes, one string or boolean in args[1]. Each code maps to one XGPushManager or
 * XGPushConfig call made with the context's Activity. Results return asynchronously as status
 * events through dispatch, with the event code first and the payload second. The context is stored
 * on every call, so registration callbacks that run later dispatch through the most recent one.
 * Argument read failures are swallowed and fall back to 0, "" or false, so the SDK call is still
 * made with that default. Unknown codes do nothing, and the method always returns null.
 */
package com.solvefen.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽处理角色
 **/

public class XingeANEDeal implements FREFunction {
	/**
	 * AS3环境
	 */
	private FREContext context = null;
	private Boolean debug = false;

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		context = freContext;
			/**
			 * 获取传入动作标识
			 **/
			int action = 0;
			try {
				// If args[0] is missing or not an int, action stays 0 and the default branch does
				// nothing.
				action = args[0].getAsInt();
			} catch (Exception e) {
			}
			switch (action) {
			case 1:
				// Action 1 registers the device without an account; on success the payload is
				// data.toString(), which the trace labels as the device token.
				XGPushManager.registerPush(context.getActivity(),
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								dispatch("xinge_register_sucess",
										(data.toString()));
								trace("注册成功，设备token为：" + data);
							}

							@Override
							public void onFail(Object data, int errCode,
									String msg) {
								dispatch("xinge_register_fail", "注册失败，错误码："
										+ errCode + ",错误信息：" + msg);
								trace("注册失败，错误码：" + errCode + ",错误信息：" + msg);
							}
						});
				break;
			case 2:
				String account = "";
				try {
					account = args[1].getAsString();
				} catch (Exception e) {
				}
				// Action 2 registers the same way but also binds the given account, which is "" if
				// the argument could not be read.
				XGPushManager.registerPush(context.getActivity(), account,
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								dispatch("xinge_register_sucess",
										(data.toString()));
								trace("注册成功，设备token为：" + data);
							}

							@Override
							public void onFail(Object data, int errCode,
									String msg) {
								dispatch("xinge_register_fail", "注册失败，错误码："
										+ errCode + ",错误信息：" + msg);
								trace("注册失败，错误码：" + errCode + ",错误信息：" + msg);
							}
						});
				break;
			case 3:
				XGPushManager.unregisterPush(context.getActivity());
				break;
			case 4:
				// 设置标签并绑定信鸽
				String tag = "";
				try {
					tag = args[1].getAsString();
				} catch (Exception e) {
				}
				XGPushManager.setTag(context.getActivity(), tag);
				
				
				break;
			case 5:
				String deleteTag = "";
				try {
					deleteTag = args[1].getAsString();
				} catch (Exception e) {
				}
				XGPushManager.deleteTag(context.getActivity(), deleteTag);
				break;
			case 6:
				// 调试模式
				Boolean isdebug = false;
				try {
					isdebug = args[1].getAsBool();
					// debug changes only when the read succeeds; if it fails, enableDebug is still
					// called with false.
					debug = isdebug;
				} catch (Exception e) {
				}
				XGPushConfig.enableDebug(context.getActivity(), isdebug);
				break;
			case 7:
				// 设置accessid
				long accessid = 0;
				try {
					// The access id arrives as a string and is parsed to a long; a non-numeric or
					// missing value leaves 0.
					accessid = Long.parseLong(args[1].getAsString());
				} catch (Exception e) {
				}
				XGPushConfig.setAccessId(context.getActivity(), accessid);

				break;
			case 8:
				// 设置accesskey
				String accesskey = "";
				try {
					accesskey = args[1].getAsString();
				} catch (Exception e) {
				}
				XGPushConfig.setAccessKey(context.getActivity(), accesskey);
				break;
			case 9:
				// 获取默认推送信息
				String keyname = "",messageValue="";
				try {
					keyname = args[1].getAsString();
				} catch (Exception e) {
				}
				
				// Action 9 reads the custom content of the notification click that started the
				// activity and looks up keyname in it as JSON. A missing key or invalid JSON
				// throws JSONException and sends the fail event. When there was no click or the
				// content is empty, nothing is dispatched.
				XGPushClickedResult click = XGPushManager
						.onActivityStarted(context.getActivity());// 判断消息是否是操作型消息（消息点击打开）
				if (click != null) {
					String customContent = click.getCustomContent();
					if (customContent != null && customContent.length() != 0) {
						try {
							JSONObject obj = new JSONObject(customContent);
							trace("自定义key-value:"+obj);
							messageValue = obj.getString(keyname);
							dispatch("xinge_getkey_sucess",
									messageValue);
						} catch (JSONException e) {
							dispatch("xinge_getkey_fail",
									"fail");
							e.printStackTrace();
						}
					}
				}
				break;
			case 10:
				// 设置当前Activity，做统计使用

				XGPushManager.onActivityStoped(context.getActivity());
				break;
			case 11:
				// 获取token
				String token = XGPushConfig.getToken(context.getActivity());
				this.dispatch("xinge_gettoken", token);

				break;
			default:
				break;
			}
		return null;
	}
	

	/**
	 * Does nothing when no context has been stored.
	 */
	private void dispatch(String flag, String message) {
		if (context != null) {
			context.dispatchStatusEventAsync(flag, message);
		}
	}

	/**
	 * Logs only after action 6 has turned debug on.
	 */
	private void trace(String str) {
		if (debug) {
			Log.e("xinge_push", str);
		}
	}
}

/*
 * The platform's container screen. Function 3001 shows its tips as the title and loads its url.
 * The server-backed screens (4001 customer service, 6001 gifts, 7001 message centre, 8001 safe
 * update) are a plain stand-in here that names the function: their servers are not rebuilt.
 */
package com.bridetra.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridetra.platform.PlatformManager;

public class DKContainerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets PlatformManager.closePlatform finish this screen; onDestroy undoes it.
		PlatformManager.getInstance().addScreen(this);
		// A missing extra reads as 0, which falls to the else branch and gives an empty title and
		// text.
		int functionCode = getIntent().getIntExtra("function_code", 0);
		if (functionCode == 3001) {
			setTitle(getIntent().getStringExtra("tips"));
			WebView webView = new WebView(this);
			setContentView(webView);
			webView.loadUrl(getIntent().getStringExtra("url"));
		} else {
			TextView text = new TextView(this);
			text.setText(functionName(functionCode));
			// The title is read back from the TextView, so the title and the shown text always
			// match.
			setTitle(text.getText());
			setContentView(text);
		}
	}

	/**
	 * Any code not listed, 0 included, gives an empty name.
	 */
	private static String functionName(int functionCode) {
		switch (functionCode) {
		case 4001:
			return "客服";
		case 6001:
			return "礼包";
		case 7001:
			return "消息中心";
		case 8001:
			return "安全升级";
		default:
			return "";
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, so closePlatform no longer sees a screen that is
		// going away.
		PlatformManager.getInstance().removeScreen(this);
		super.onDestroy();
	}
}

/*
 * Shows a confirm dialog with the current and latest version. On confirm, it starts the
 * com.updategame.service component with style 1 download extras. Both buttons report back to the
 * AIR side as status events.
 */
package com.solvefen.ane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ANEUpdateInit implements FREFunction {
		private FREContext _context    = null;
		private Intent intent= null;
		private String nowVersion = "1.0.0";
		private String newVersion = "1.0.1";
		private String titleName   ="";
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			_context    = context;
			String url = "http://downloads.example/androidTest.apk";
			String fileName = "";
			titleName="";
			String messageTxt ="";
			// Parsing stops at the first failure. titleName is reset above, but nowVersion and
			// newVersion keep earlier values or their defaults when missing.
			try{
				url         = args[0].getAsString();
				fileName    = args[1].getAsString();
				titleName   = args[2].getAsString();
				messageTxt  = args[3].getAsString();
				nowVersion  = args[4].getAsString();
				newVersion  = args[5].getAsString();
			}catch (Exception e){}
			// The intent is built before the dialog is shown. This lets the positive-button
			// listener use the stored field later.
			intent = new Intent("com.updategame.service");
			Bundle bundle= new Bundle();
			bundle.putInt("style", 1);
			bundle.putString("url", url);
			bundle.putString("fileName", fileName);
			bundle.putString("titleName", titleName);
			bundle.putString("messageTxt", messageTxt);
			intent.putExtras(bundle);
			// The message body is the current version, then the latest version, then the update
			// question, each on its own line.
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本：");
			sb.append(nowVersion);
			sb.append("\n最新版本：");
			sb.append(newVersion);
			sb.append("\n是否更新？");
			Dialog dialog = new AlertDialog.Builder(_context.getActivity()).setTitle(titleName)
					.setMessage(sb.toString())
					.setPositiveButton("更新", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the positive button starts the service. The negative
									// one just sends UPDATE_ANE_CANCEL.
									_context.getActivity().startService(intent);
									_context.dispatchStatusEventAsync("UPDATE_ANE_SURE","sucess");
								}
							})
					.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int whichButton) {
									_context.dispatchStatusEventAsync("UPDATE_ANE_CANCEL","sucess");
								}
					}).create();
			dialog.show();
			return null;
		}
		

}

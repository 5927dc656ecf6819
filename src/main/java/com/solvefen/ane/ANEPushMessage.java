/*
 * Asks the component handling the com.updategame.service action to show a message. Title, content
 * and time are packed into extras with style 2. ANEUpdateInit uses style 1 with the same action
 * for downloads.
 */
package com.solvefen.ane;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ANEPushMessage implements FREFunction {
	private Intent intent= null;
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String title     = "";
		String content   = "";
		String time      = "";
		
		
		// If an argument is missing or fails to convert, it and all later strings stay empty.
		try{
				title      = args[0].getAsString();
				content    = args[1].getAsString();
				time       = args[2].getAsString();
		}catch (Exception e){}
		intent = new Intent("com.updategame.service");
		Bundle bundle= new Bundle();
		bundle.putInt("style", 2);
		bundle.putString("title", title);
		bundle.putString("content",content);
		bundle.putString("time",time);
		intent.putExtras(bundle);
		context.getActivity().startService(intent);
		return null;
	}

}

/*
 * Downloads the static url into path/fileName on whatever thread runs it. The result (1 or 0) is
 * sent as message.what to handler, and progress messages go to the progress handler.
 */
package com.solvefen.ane;

import android.os.Handler;
import android.os.Message;

public class DownloadApkThread implements Runnable {
	/**
	 * These are static, so all instances share them. Set them before the thread runs.
	 */
	public static String url = "http://downloads.example/test.apk";
	public static String fileName = "test.apk";
	public static String path = "/sdcard/update";
	private Handler handler;
	private Handler progress;


	public DownloadApkThread(Handler handler,Handler progress) {
		this.handler = handler;
		this.progress = progress;
	}

	@Override
	public void run() {
		System.out.println("下载线程开启");
		Message message = new Message();
		message.what = HttpDownload.downLoadFile(url, fileName, path,progress);
		handler.sendMessage(message);
	}
}

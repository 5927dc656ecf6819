/*
 * Runs a started service whose intent extras pick one of two jobs through the int "style": style 1
 * starts a DownloadApkThread in the background and shows a progress notification, and style 2
 * posts a one-off message notification. The download thread reports back through two Handlers.
 * updateProgress gets what==11 messages with a percentage in arg1 and redraws the same
 * notification. handler gets the final result, clears the busy flag and, on what==1, opens the
 * package installer for the downloaded file. The static fields isDown and currentFrame, together
 * with the static url, fileName and path on DownloadApkThread, are the state shared with the
 * thread, so url and fileName must be set before the thread starts. Layouts, view ids and string
 * ids are looked up by name at runtime with getIdentifier, so the host package must contain those
 * resources.
 */
package com.solvefen.ane;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;

	public class LocalService extends Service{
		/**
		 * Lets a client bound in the same process reach this service instance directly through
		 * getService.
		 */
		public class LocalBinder extends Binder{
		LocalService  getService(){
				return LocalService.this;
			}
		}
	/*标志服务是否下载并安装过程*/
	private static Boolean isDown = false;
	/*当前下载进度*/
	private static int currentFrame = 0;
	/*通知*/
	private Notification notification  = null;
	/*通知管理类*/
	private NotificationManager manager = null;
	/*通知标题*/
	private String titleName = "《六大派》NEW!";
	/*通知内容*/
	private String messageTxt = "已经下载";
	/*资源管理对象*/
	private  Resources resource = null;
	/**
	 * Handler  下载完成提示
	 **/
	public Handler handler = new Handler(){
		// Handles the download result; isDown is cleared for both success and failure, so a later
		// style 1 start can begin a new download.
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			isDown = false;
			if(msg.what == 1){
				Log.e("test","down success");
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a Service
		        // context rather than from an Activity.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Intent.ACTION_VIEW);    
        		intent.setDataAndType(Uri.fromFile(new File(DownloadApkThread.path, DownloadApkThread.fileName)),    
		                "application/vnd.android.package-archive");   
		        LocalService.this.startActivity(intent);
			}else{
				Log.e("test","down failed");
			}
		}
	};
	/**
	 * handler 更新 下载进度条
	 **/
	public Handler updateProgress = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			// 11：下载进度更新消息
			if(msg.what==11){
				int frame = msg.arg1;
	        	// Only a changed value in 0..100 goes on; duplicates and out-of-range frames
	        	// return with no redraw. Once currentFrame is 100 it stays there until
	        	// onStartCommand resets it. For example, with currentFrame 100 a frame of 50
	        	// passes this check, leaves currentFrame at 100 and redraws at 100%.
	        	if(currentFrame != frame && frame <= 100 && frame >=0){
	        		/**
	        		 * 当前进度未到100 则更新进度
	        		 **/
	        		if(currentFrame != 100){
	        			currentFrame = frame;
	        		}
	        	}else {
	        		return;
	        	}
	        	// After the first showNotification, the stored notification's contentView is
	        	// reused and posted again under the same id, so the existing entry is replaced
	        	// rather than duplicated.
	        	if(notification != null){
	    			/**
	    			 * 文件下载
	    			 */
	    			resource = getResources();
	    			int progressBar1id = resource.getIdentifier("progressBar1", "id", getPackageName());
	    			int textView1id = resource.getIdentifier("textView1", "id", getPackageName());
	    			int textNameid = resource.getIdentifier("textName", "id", getPackageName());
	    			int local_service_started = resource.getIdentifier("local_service_started", "string", getPackageName());
	    			notification.contentView.setTextViewText(textNameid, titleName);
	    			notification.contentView.setProgressBar(progressBar1id, 100, currentFrame, false);
	    			notification.contentView.setTextViewText(textView1id, messageTxt + currentFrame + "%");
	    			// The id is the resource id of the string "local_service_started", the same
	    			// one showNotification uses.
	    			manager.notify(local_service_started, notification);
	    		}else{
	    			/**
	    			 * 初次显示进度条
	    			 **/
	    			showNotification(currentFrame);
	    		}
	    		Log.e("load","load="+ currentFrame +"%");
	        	
			}
		}
	};
	
	@Override
	public void onCreate() {
		
	}
	/**
	 * 1:下载界面 风格，2：新消息推送风格
	 **/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle !=null){
				// getInt returns 0 when "style" is absent, which matches no case, so nothing
				// happens.
				int style = bundle.getInt("style");
				switch (style) {
				case 1:
					String url = bundle.getString("url");
					String fileName = bundle.getString("fileName");
					titleName = bundle.getString("titleName");
					messageTxt = bundle.getString("messageTxt");
					// These statics and the title and message text are overwritten even while a
					// download is running; later progress redraws use the new text.
					DownloadApkThread.fileName = fileName;
					DownloadApkThread.url = url;
					Log.e("test",url+";"+fileName);
					Log.e("test",DownloadApkThread.url);
					// Only one download runs at a time: isDown is set here before the thread
					// starts and is cleared only by handler.
					if(!isDown){
						// Resets progress so a value left from a previous download, possibly held
						// at 100, starts again from 0.
						currentFrame = 0;
						showNotification(0);
						isDown = true;
						new Thread(new DownloadApkThread(handler,updateProgress)).start();	
					}	
					break;
					
				case 2:  //显示新消息弹窗
					
					String title=bundle.getString("title");
					String content=bundle.getString("content");
					String time=bundle.getString("time");
					pushNotification(title,content,time);
					
					break;
				}
			}
		}
		// With START_STICKY the system may recreate the service after killing it and call this
		// with a null intent, which the null check above ignores.
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	
	/**
	 * The same binder instance is returned for every bind.
	 */
	private final IBinder mBinder = new LocalBinder();
	
 /**
  * Builds a fresh progress notification from the "notify_content" layout and keeps it in
  * notification and manager. updateProgress can call manager.notify safely only because
  * notification is non-null only after this method has set manager.
  */
 private void showNotification(int frame)
 { 
    //设置resource
    //因为resource是Resources类型的，所以要初始化
    resource = getResources();
	//下面的是 通过resource来获取资源
	
	 int iconid = resource.getIdentifier("icon", "drawable", getPackageName());
	 int progressBar1id = resource.getIdentifier("progressBar1", "id", getPackageName());
	 int textView1id = resource.getIdentifier("textView1", "id", getPackageName());
	 int textNameid = resource.getIdentifier("textName", "id", getPackageName());
	 int notify_content = resource.getIdentifier("notify_content", "layout", getPackageName());
	 
	 notification = new Notification(iconid,titleName,System.currentTimeMillis()); 
 	notification.contentView = new RemoteViews(getApplication().getPackageName(),notify_content);//加载自定义布局
 	notification.contentView.setProgressBar(progressBar1id, 100, frame, false);
 	notification.contentView.setTextViewText(textView1id, messageTxt + frame + "%");
 	notification.contentView.setTextViewText(textNameid, titleName);
	// Tapping the notification opens LocalServiceController.
	notification.contentIntent = PendingIntent.getActivity(this,0,new Intent(this,LocalServiceController.class),0); 
	int local_service_started = resource.getIdentifier("local_service_started", "string", getPackageName());
	manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
 	manager.notify(local_service_started,notification); 
 }
 

 
 /**
  * Posts a message notification from the "pushnotify_content" layout. The notification is not
  * stored, and its id comes from the string "local_service_label", so each push replaces the
  * previous push entry but leaves the download entry alone.
  */
 private void pushNotification(String title,String content,String time){
	    resource = getResources();
		//下面的是 通过resource来获取资源
		int iconid = resource.getIdentifier("icon", "drawable", getPackageName());
		int titleID = resource.getIdentifier("textName2", "id", getPackageName());
		int contentID = resource.getIdentifier("textContent", "id", getPackageName());
		int timeID = resource.getIdentifier("textView2", "id", getPackageName());
		
		 int notify_content = resource.getIdentifier("pushnotify_content", "layout", getPackageName());

		 Notification notifications = new Notification(iconid,title,System.currentTimeMillis()); 
		notifications.contentView = new RemoteViews(getApplication().getPackageName(),notify_content);//加载自定义布局

		notifications.contentView.setTextViewText(titleID, title);
		notifications.contentView.setTextViewText(contentID, content);
		notifications.contentView.setTextViewText(timeID, time);
		notifications.contentIntent = PendingIntent.getActivity(this,0,new Intent(this,LocalServiceController.class),0); 
		int local_service_label = resource.getIdentifier("local_service_label", "string", getPackageName());
		
		manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		manager.notify(local_service_label,notifications);
		
 }
 
}

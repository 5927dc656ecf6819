/*
 * The extension's start: plays the AIR runtime's part, and Android's under Robolectric. It loads
 * UpdateExtension, creates its context with an Activity, and calls the functions given in -Dcalls
 * ("name arg arg; name arg ..."), printing every status event. It presses the update dialog's
 * button named by -Dbutton, hands each started service its intent, waits for a download into
 * -Dpath, and prints the notifications and the activities started. -Dclick gives the custom
 * content of the push notification that opened the activity; -DdeviceId the phone's device id.
 */
package com.solvefen.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionStart {
	/**
	 * Robolectric's application; started services, notifications and started activities are all
	 * read from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		// The activity's launch intent carries -Dclick as its custom_content extra, as a tapped
		// push notification's intent would. Without -Dclick the intent has no extras.
		Intent launch = new Intent();
		if (System.getProperty("click") != null) {
			launch.putExtra("custom_content", System.getProperty("click"));
		}
		Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		// Sets the device id the telephony service reports, "860000000000001" by default, which
		// ANEGetDeviceId dispatches and push registration stores as its account.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(System.getProperty("deviceId", "860000000000001"));
		// The path is overridden only when -Dpath is given; otherwise the download folder keeps
		// its current value.
		DownloadApkThread.path = System.getProperty("path", DownloadApkThread.path);

		// The extension is loaded by class name through its no-argument constructor and
		// initialized before any context is created.
		FREExtension extension = (FREExtension) Class.forName("com.solvefen.ane.UpdateExtension").getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Every status event the extension dispatches is printed as "event code: level".
		context.attach(activity, (code, level) -> System.out.println("event " + code + ": " + level));
		// Calls are separated by ";" and their words by whitespace. A blank segment, such as the
		// one after a trailing ";", splits into one empty word and is skipped.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			FREObject[] args = new FREObject[words.length - 1];
			for (int i = 1; i < words.length; i++) {
				String word = words[i];
				// The first argument of XingeANEDeal becomes an Integer, "true" and "false" become
				// Booleans, and every other word stays a String. So "XingeANEDeal 7 2100012345"
				// passes 7 and the string "2100012345", and "ANEPushInit true true device key1
				// icon" passes two Booleans and three strings. A non-numeric first argument to
				// XingeANEDeal makes Integer.valueOf throw.
				Object value = i == 1 && words[0].equals("XingeANEDeal") ? Integer.valueOf(word)
						: word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : word;
				args[i - 1] = FREObject.newObject(value);
			}
			System.out.println("call " + call.trim());
			context.getFunctions().get(words[0]).call(context, args);
			// The Android side of each call is played out before the next call runs.
			runAndroid();
		}
		extension.dispose();
	}

	/** Does what Android would after a call, and prints what the user would see. */
	private void runAndroid() throws Exception {
		// Runs queued main-looper work, so a dialog the call posted is showing by now.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog keeps returning the last dialog shown even after it is dismissed.
		// The isShowing check keeps a dialog that was already answered from being printed and
		// pressed again.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				// Without -Dbutton the property is null, so equals gives false, no button is
				// pressed and the dialog stays showing.
				if (button.getText().toString().equals(System.getProperty("button"))) {
					System.out.println("press " + button.getText());
					button.performClick();
					dialog.dismiss();
				}
			}
			// Lets the work started by the press run before services are drained, for example the
			// start of the download service.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent service;
		// Hands each started service its intent as Android would, since Robolectric only records
		// startService calls. Whatever component the intent resolves to, a LocalService is created
		// with it.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(service, 0);
			System.out.println("service " + info.serviceInfo.name + " " + service.getExtras());
			Robolectric.buildService(LocalService.class, service).create().startCommand(0, 1);
			// A style extra of 1 makes the loop wait for a download to end before handling the
			// next service.
			if (service.getIntExtra("style", 0) == 1) {
				waitForDownload();
			}
		}
		// Every notification posted so far is printed again after each call. Each one is inflated
		// from its remote views and printed with its texts, its progress and the activity its
		// content intent opens.
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			StringBuilder shown = new StringBuilder("notification " + notification.tickerText + " |");
			describe(notification.contentView.apply(app, null), shown);
			System.out.println(shown + " | opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		Intent started;
		// Prints each started activity as an intent URI, for example the ACTION_VIEW installer
		// that follows a finished download.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started.toUri(0));
		}
	}

	/**
	 * Polls up to 300 times, 100 ms apart (about 30 seconds), for a "down " line logged under the
	 * tag "test". The log is cleared first so a line from an earlier download is not taken. On
	 * timeout the method returns without printing anything.
	 */
	private void waitForDownload() throws InterruptedException {
		ShadowLog.clear();
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
				if (item.msg.startsWith("down ")) {
					// Prints the log line, for example "down failed", followed by the download
					// folder and file name.
					System.out.println(item.msg + ": " + DownloadApkThread.path + "/" + DownloadApkThread.fileName);
					return;
				}
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Walks the view tree depth first, appending each TextView's text (buttons included, as they
	 * are TextViews) and each ProgressBar's progress. For example, a layout holding the text
	 * "已经下载100%" and a bar at 100 yields " 已经下载100% [100%]". Other leaf views add nothing.
	 */
	private static void describe(View view, StringBuilder shown) {
		if (view instanceof TextView) {
			shown.append(' ').append(((TextView) view).getText());
		} else if (view instanceof ProgressBar) {
			shown.append(" [").append(((ProgressBar) view).getProgress()).append("%]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}

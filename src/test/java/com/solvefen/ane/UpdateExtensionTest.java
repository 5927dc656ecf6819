/*
 * Exercises UpdateExtension the way the AIR runtime and Android would. It attaches a context to an
 * activity, calls functions by name with FREObject arguments, and records every dispatched event
 * as "code level". It then plays Android's part by handing started services their intent and
 * inflating notifications. Downloads come from a local HTTP server on a free port that serves 5000
 * zero bytes at /game.apk, and they are written into a temporary folder. Push registration is
 * checked through the push library's stored token and preferences.
 */
package com.solvefen.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateExtensionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	/**
	 * All zero bytes; the downloaded file must equal this array byte for byte.
	 */
	private final byte[] apk = new byte[5000];
	private FREContext context;
	private HttpServer server;
	private String site;

	@Before
	public void setUp() throws Exception {
		// Starts with an empty launch intent. Tests that need a clicked push message call start
		// again, which replaces the context.
		start(new Intent());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Port 0 lets the system choose a free port, which is read back into site. Only /game.apk
		// has a handler, so any other path gets the server's 404.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
		// Downloads land in the temporary folder, which is removed after each test.
		DownloadApkThread.path = folder.getRoot().getPath();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the extension as the AIR runtime does, in an activity opened by the given intent. */
	private void start(Intent launch) {
		Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		FREExtension extension = new UpdateExtension();
		extension.initialize();
		context = extension.createContext("");
		// Each dispatched event is recorded as "code level", for example "UPDATE_ANE_SURE sucess".
		context.attach(activity, (code, level) -> events.add(code + " " + level));
	}

	private void call(String name, Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		// Runs the main looper afterwards, so posted work such as the update dialog is in place
		// when the test looks.
		context.getFunctions().get(name).call(context, objects);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the started service its intent, as Android does. */
	private void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// The intent must resolve to LocalService through the package manager before the service
		// is created with it.
		assertEquals(LocalService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1);
	}

	private View lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only the most recent notification is inspected, and it must open LocalServiceController.
		Notification notification = all.get(all.size() - 1);
		assertEquals(LocalServiceController.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		return notification.contentView.apply(app, null);
	}

	private AlertDialog updateDialog(String url) {
		// The arguments are the url, the file name, two texts and then the current and new
		// versions; the second text is the progress label later seen as "已经下载100%". The message
		// must show 1.0.0 and then, after some non-digits, 1.0.1, and (?s) lets the match cross
		// line breaks.
		call("ANEUpdateInit", url, "game.apk", "六大派", "已经下载", "1.0.0", "1.0.1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().matches("(?s).*1\\.0\\.0\\D+1\\.0\\.1.*"));
		return dialog;
	}

	/** Accepts the update from the url, waits until its download ends and gives the activity started, or null. */
	private Intent update(String url) throws InterruptedException {
		// The log is cleared so a "down " line from an earlier update in the same test is not
		// taken for this one.
		ShadowLog.clear();
		updateDialog(url).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		runStartedService();
		// Polls up to 100 times, 50 ms apart (about five seconds), running the main looper each
		// round, because the download ends asynchronously. It then returns the next started
		// activity: the installer, or null after a failure.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("test").stream().noneMatch(item -> item.msg.startsWith("down ")); i++) {
			Thread.sleep(50);
			idle();
		}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void updateDownloadsTheFileAndStartsTheInstaller() throws Exception {
		// Expects only the SURE event, the installer as an ACTION_VIEW of the saved file's uri, a
		// file equal to apk, and a notification at progress 100 whose text is the label followed
		// by "100%".
		Intent installer = update(site + "/game.apk");
		assertEquals("[UPDATE_ANE_SURE sucess]", events.toString());
		File file = new File(folder.getRoot(), "game.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		View shown = lastNotification();
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("已经下载100%", ((TextView) shown.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void cancellingTheUpdateStartsNothing() {
		AlertDialog dialog = updateDialog(site + "/game.apk");
		// Cancelling dispatches UPDATE_ANE_CANCEL and starts no service, so nothing downloads.
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[UPDATE_ANE_CANCEL sucess]", events.toString());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aFailedDownloadStartsNoInstallerAndCanBeRetried() throws Exception {
		// /missing.apk has no handler, so the server answers 404. The download logs "down failed"
		// and starts no installer, and a second update from the right url then succeeds into the
		// same file name.
		assertNull(update(site + "/missing.apk"));
		assertTrue(ShadowLog.getLogsForTag("test").stream().anyMatch(item -> item.msg.equals("down failed")));
		assertEquals(Uri.fromFile(new File(folder.getRoot(), "game.apk")), update(site + "/game.apk").getData());
	}

	@Test
	public void pushMessageShowsANotification() {
		// The three arguments end up in separate views of the notification: title, content and
		// time.
		call("ANEPushMessage", "新消息", "活动开始", "12:00");
		runStartedService();
		View shown = lastNotification();
		assertEquals("新消息", ((TextView) shown.findViewById(R.id.textName2)).getText().toString());
		assertEquals("活动开始", ((TextView) shown.findViewById(R.id.textContent)).getText().toString());
		assertEquals("12:00", ((TextView) shown.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void pushInitRegistersTheDeviceAndGivesTheClickedMessagesValue() {
		// Relaunched with a clicked message whose custom content is JSON. ANEPushInit's fourth
		// argument names the key, so "key1" yields the event "ane_getkey gift". The device id is
		// stored as the push account, and the notification builder is logged with the icon
		// resource named by the last argument.
		start(new Intent().putExtra("custom_content", "{\"key1\":\"gift\"}"));
		// XingeANEDeal code 7 comes before every successful registration;
		// xingeRegistrationWithoutAnAccessIdFails shows that registering without it fails.
		call("XingeANEDeal", 7, "2100012345");
		call("ANEPushInit", true, true, "device", "key1", "icon");
		assertEquals("[ane_getkey gift]", events.toString());
		assertEquals("860000000000001", app.getSharedPreferences("tpush", 0).getString("account", null));
		assertTrue(ShadowLog.getLogsForTag("XGPush").stream()
				.anyMatch(item -> item.msg.startsWith("notification builder 2: icon=" + R.drawable.icon + " ")));
	}

	@Test
	public void stopPushUnregisters() {
		call("XingeANEDeal", 7, "2100012345");
		call("XingeANEDeal", 2, "alice");
		assertNotNull(XGPushConfig.getToken(app));
		// ANEStopPush clears the token that registration stored.
		call("ANEStopPush");
		assertNull(XGPushConfig.getToken(app));
	}

	@Test
	public void getDeviceIdDispatchesIt() {
		// Dispatches the device id set on the telephony shadow in setUp.
		call("ANEGetDeviceId");
		assertEquals("[ANE_GET_DEVICEID 860000000000001]", events.toString());
	}

	@Test
	public void xingeRegistersWithAnAccountAndGivesTheToken() {
		call("XingeANEDeal", 7, "2100012345");
		// Code 2 registers under the given account and dispatches xinge_register_sucess with the
		// token; code 11 then dispatches the same token as xinge_gettoken.
		call("XingeANEDeal", 2, "alice");
		call("XingeANEDeal", 11);
		String token = XGPushConfig.getToken(app);
		assertNotNull(token);
		assertEquals("[xinge_register_sucess " + token + ", xinge_gettoken " + token + "]", events.toString());
	}

	@Test
	public void xingeRegistrationWithoutAnAccessIdFails() {
		// Code 1 without an earlier code 7 dispatches an event starting with xinge_register_fail.
		call("XingeANEDeal", 1);
		assertTrue(events.get(0).startsWith("xinge_register_fail "));
	}

	@Test
	public void xingeClickedMessageThatIsNotJsonFails() {
		// A custom content that is not JSON makes code 9's key lookup dispatch xinge_getkey_fail.
		start(new Intent().putExtra("custom_content", "not json"));
		call("XingeANEDeal", 9, "key1");
		assertEquals("[xinge_getkey_fail fail]", events.toString());
	}
}

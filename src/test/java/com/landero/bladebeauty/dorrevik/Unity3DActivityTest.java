/*
 * Drives Unity3DActivity under Robolectric the way the engine does. Public bridge methods are
 * called directly and private ones through call. Effects are checked through recorded log lines,
 * shadow services, dialogs, toasts and a LocalServer. setUp builds and resumes a fresh activity
 * for each test and idles the main looper so that posted start-up work has run. tearDown restores
 * the default uncaught-exception handler and the platform's paid flag, because both are
 * process-wide and would carry into later tests. Messages to the game script are read back from
 * the "Unity" log tag with unity.
 */
package com.landero.bladebeauty.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrevik.Dorrevik;
import com.landero.push.LocalNotificationReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Unity3DActivity's jobs, called as the engine calls them (private methods through reflection). */
@RunWith(RobolectricTestRunner.class)
public class Unity3DActivityTest {
	/**
	 * The controller is kept so that tests can drive later lifecycle steps such as pause, resume
	 * and destroy.
	 */
	private ActivityController<Unity3DActivity> controller;
	private Unity3DActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Unity3DActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		Dorrevik.setPaymentPaid(false);
	}

	static void idle() {
		// Runs every task queued on the main looper; dialogs, clicks and callbacks that the
		// activity posts only take effect after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last message sent to the game script through UnitySendMessage for that method. */
	static String unity(String method) {
		// For "OnLogin", a log line "SdkObject.OnLogin: {...}" yields "{...}".
		String prefix = "SdkObject." + method + ": ";
		String last = null;
		// Later matches overwrite earlier ones, so repeated calls in one test read the newest
		// message, and null means it was never sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				last = item.msg.substring(prefix.length());
			}
		}
		return last;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static int count(List<String> messages, String message) {
		int n = 0;
		for (String m : messages) {
			n += m.equals(message) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Matches on name and argument count only, so the first declared overload with that count is
	 * used. Arguments must already box to the parameter types, for example 6.0f becomes a Float
	 * for a float parameter. Exceptions thrown inside come back wrapped in
	 * InvocationTargetException.
	 */
	Object call(String name, Object... args) throws Exception {
		for (Method m : Unity3DActivity.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(activity, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void click(AlertDialog dialog, int which) {
		// Idling after the click lets the button's listener and any work it posts finish before
		// the test checks results.
		dialog.getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startUpInitsServicesAlarmCrashReportAndPlatform() {
		assertTrue(logs("TestinAgent").contains("init Unity3DActivity"));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
		// The daily refresh is expected to be the first alarm scheduled during setup.
		ShadowAlarmManager.ScheduledAlarm refresh = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, refresh.getIntervalMs());
		assertEquals(LocalNotificationReceiver.ACTION_REFRESH,
				shadowOf(refresh.operation).getSavedIntent().getAction());
		assertNotNull(Dorrevik.getInstance());
		List<String> platform = logs("Dorrevik");
		assertTrue(platform.contains("onInitComplete"));
		// Applied after getInstance and again on init complete.
		assertEquals(2, count(platform, "showDorrevikIconAfterLogined true"));
		// The same count of 2 applies to the init location as to the icon setting.
		assertEquals(2, count(platform, "setInitLocation 4"));
	}

	@Test
	public void lifecycleReachesThePlatform() {
		controller.pause();
		controller.resume();
		List<String> platform = logs("Dorrevik");
		// Pause and then resume must be the last two platform calls, in that order.
		assertEquals("pause", platform.get(platform.size() - 2));
		assertEquals("resume", platform.get(platform.size() - 1));
		controller.pause().stop().destroy();
		assertTrue(logs("Dorrevik").contains("destroy"));
		// Destroy is expected to clear the platform singleton.
		assertNull(Dorrevik.getInstance());
	}

	@Test
	public void currentSystemLanguageMapsLocales() {
		// Locale.TAIWAN is zh_TW, the same as the explicit new Locale("zh", "TW"). Chinese with no
		// country maps to "cn", and an unlisted language such as Japanese falls back to "def".
		Object[][] cases = { { Locale.TAIWAN, "tw" }, { Locale.CHINA, "cn" }, { Locale.US, "en" },
				{ Locale.JAPAN, "def" }, { new Locale("zh", "TW"), "tw" }, { new Locale("zh"), "cn" } };
		for (Object[] c : cases) {
			Locale.setDefault((Locale) c[0]);
			assertEquals(c[0].toString(), c[1], activity.getCurrentSystemlanguage());
		}
	}

	@Test
	public void applicationMetaDataReadsTheManifest() {
		// The expected value comes from the meta-data in the test manifest.
		assertEquals("http://localhost:8080/crash",
				activity.getApplicationMetaData("DEFAULT_CRASH_REPORT_URL", ""));
		// An absent key gives Bundle.getString's null, not the default.
		assertNull(activity.getApplicationMetaData("ABSENT", "fallback"));
	}

	@Test
	public void sendHttpPostPostsTheParams() throws Exception {
		LocalServer server = new LocalServer().answer("/post", "done");
		try {
			activity.SendHttpPost(server.url("/post"), "a=1&b=2");
			// The params string is sent unchanged as the POST body, and LocalServer records it
			// after the method and URI line.
			assertEquals("POST /post\na=1&b=2", server.requests.get(0));
			assertEquals("done", HttpRequest.sendPost(server.url("/post"), "c=3"));
			server.status = 500;
			// A 500 status makes sendPost return null rather than the body.
			assertNull(HttpRequest.sendPost(server.url("/post"), "c=3"));
		} finally {
			server.stop();
		}
		// After stop the connection fails, and sendPost is again expected to return null.
		assertNull(HttpRequest.sendPost(server.url("/post"), "c=3"));
	}

	@Test
	public void alertDialogAnswersOkAndCancel() {
		activity.ShowAlertDialog("Title", "Message", "Yes", "No");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("ok", unity("OnAlertDialogCallback"));

		activity.ShowAlertDialog("Title", "Message", "Yes", "No");
		idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", unity("OnAlertDialogCallback"));

		// An empty negative text should leave the negative button hidden.
		activity.ShowAlertDialog("Title", "Message", "Yes", "");
		idle();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void deviceInfomationIsSentAsJson() throws Exception {
		activity.GetDeviceInfomation();
		JSONObject json = new JSONObject(unity("OnGetDeviceInfomation"));
		assertEquals("android." + android.os.Build.VERSION.RELEASE, json.getString("os_version"));
		assertEquals(android.os.Build.MANUFACTURER, json.getString("device_manufacturer"));
		assertTrue(json.has("device_id"));
		// Both levels are sent as the strings "1", "2" or "3", not as numbers.
		assertTrue(json.getString("performance_level").matches("[123]"));
		assertTrue(json.getString("memory_level").matches("[123]"));
	}

	/** Fixed device facts, for the level thresholds. */
	@Implements(SystemInfomation.class)
	public static class ShadowSystemInfomation {
		/**
		 * The fields are static because Robolectric creates the shadow instances itself; each case
		 * sets them before calling GetDeviceInfomation.
		 */
		static int cores;
		static int freq;
		static long memory;

		@Implementation
		protected int getCoreNumbers() {
			return cores;
		}

		@Implementation
		protected int getMaxCoreFreq() {
			return freq;
		}

		@Implementation
		protected long getMemoryTotal() {
			return memory;
		}
	}

	@Test
	@Config(shadows = ShadowSystemInfomation.class, instrumentedPackages = "com.landero.bladebeauty.dorrevik")
	public void performanceAndMemoryLevelsAtTheirThresholds() throws Exception {
		// Each pair of rows sits one unit either side of a boundary. For memory, 1000000 kB gives
		// level 1 and 1000001 gives 2, while 1666665 gives 2 and 1666666 gives 3. For performance,
		// 1000000 kHz gives 1 and 1000001 gives 2. 1300000 kHz stays at 2, and 1300001 kHz reaches
		// 3 only once memory passes 1048576 kB.
		Object[][] cases = { // cores, kHz, kB, performance_level, memory_level
				{ 1, 2000000, 2000000L, "1", "3" }, { 4, 1000000, 2000000L, "1", "3" },
				{ 2, 1000001, 2000000L, "2", "3" }, { 4, 1300000, 2000000L, "2", "3" },
				{ 4, 1300001, 1048576L, "2", "2" }, { 4, 1300001, 1048577L, "3", "2" },
				{ 4, 1500000, 1000000L, "2", "1" }, { 4, 1500000, 1000001L, "2", "2" },
				{ 4, 1500000, 1666665L, "3", "2" }, { 4, 1500000, 1666666L, "3", "3" } };
		for (Object[] c : cases) {
			ShadowSystemInfomation.cores = (Integer) c[0];
			ShadowSystemInfomation.freq = (Integer) c[1];
			ShadowSystemInfomation.memory = (Long) c[2];
			activity.GetDeviceInfomation();
			JSONObject json = new JSONObject(unity("OnGetDeviceInfomation"));
			// The label names the failing case, such as "4/1300001/1048577".
			String which = c[0] + "/" + c[1] + "/" + c[2];
			assertEquals(which, c[3], json.getString("performance_level"));
			assertEquals(which, c[4], json.getString("memory_level"));
		}
	}

	@Test
	public void memoryInfomationIsSentAsJson() throws Exception {
		activity.GetMemoryInfomation();
		JSONObject json = new JSONObject(unity("OnGetMemoryInfomation"));
		assertTrue(json.getLong("sys_mem_total") > 0);
		assertTrue(json.getLong("sys_mem_free") <= json.getLong("sys_mem_total"));
		// The app memory figure in the JSON must equal what the public getter returns.
		assertEquals(activity.GetApplicationMemoryUse(), json.getInt("app_mem_use"));
	}

	@Test
	public void externalStoragePathIsSent() {
		activity.RetrieveExternalStoragePath();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				unity("OnRetrieveExternalStoragePath"));
	}

	@Test
	public void changePngToJpgSendsTheJpegInBase64() {
		// An 8×6 PNG is enough to check that the image is re-encoded and keeps its width.
		Bitmap png = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		activity.ChangePngToJpg(out.toByteArray());
		byte[] jpeg = Base64.decode(unity("ChangePngToJpg"), Base64.NO_WRAP);
		// FF D8 is the JPEG start-of-image marker, so these two checks show the output really is a
		// JPEG.
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
		assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// No image gives an empty answer.
		activity.ChangePngToJpg(new byte[0]);
		assertEquals("", unity("ChangePngToJpg"));
	}

	@Test
	public void emulatorPlatformAndPushInviteQueries() {
		assertFalse(activity.IsEmulator());
		// A generic SDK build fingerprint is expected to be reported as an emulator.
		ShadowBuild.setFingerprint("generic/sdk/generic:15/AP/1:user/test-keys");
		assertTrue(activity.IsEmulator());
		assertTrue(activity.IsPlatformInstalled("wechat"));
		assertFalse(activity.IsOpenByPushMessageGodInvite());
	}

	@Test
	public void pushIsRegisteredOnceAServerAndUserAreSet() {
		// The push key is built as server id, underscore, user id. An empty user id registers
		// nothing, and each new user on the same server registers again.
		activity.SetServerId("4", "", "s4");
		activity.SetServerId("3", "1001", "s1");
		activity.SetServerId("3", "1002", "s1");
		List<String> logs = logs("BladeBeauty");
		assertEquals(1, count(logs, "registerPush 3_1001"));
		assertFalse(logs.contains("registerPush 4_"));
		assertEquals(1, count(logs, "registerPush 3_1002"));
		boolean token = false;
		for (String m : logs) {
			// The prefix "registerPush onSuccess: token" is 29 characters, so a length above 30
			// needs at least two more characters after it.
			token |= m.startsWith("registerPush onSuccess: token") && m.length() > 30;
		}
		assertTrue(token);
	}

	@Test
	public void localNotificationsAreShownWhenTheirAlarmFires() {
		// Resetting first means only the three notifications added here are counted.
		activity.ResetNotificatoins();
		activity.AddFashionNotification(1, "20:30", "Fashion", "New clothes");
		activity.AddGiftNotification(2, "09:00", "Gift", "A gift waits");
		activity.SetRegisterTime(System.currentTimeMillis());
		activity.RegisterNotifications();
		// The meal notification is added after RegisterNotifications but is still expected to
		// schedule its own alarm.
		activity.AddMealNotification("12:00", "Meal", "Lunch time");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
		List<String> titles = new ArrayList<String>();
		ShadowAlarmManager.ScheduledAlarm gift = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Only show alarms are collected, which skips the daily refresh alarm scheduled at
			// start-up.
			if (LocalNotificationReceiver.ACTION_SHOW.equals(intent.getAction())) {
				titles.add(intent.getStringExtra("title"));
				gift = "Gift".equals(intent.getStringExtra("title")) ? alarm : gift;
			}
		}
		assertEquals(3, titles.size());
		assertTrue(titles.containsAll(java.util.Arrays.asList("Fashion", "Gift", "Meal")));

		// The alarm's saved intent is delivered straight to the receiver instead of advancing the
		// clock.
		new LocalNotificationReceiver().onReceive(activity, shadowOf(gift.operation).getSavedIntent());
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Gift", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A gift waits", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.app_icon, posted.getSmallIcon().getResId());
	}

	@Test
	public void tLogInfoIsSentAsJson() throws Exception {
		activity.GetTLogInfo();
		JSONObject json = new JSONObject(unity("OnGetTLogInfomation"));
		for (String key : new String[] { "provider", "device_id", "tel_imei", "mac_id",
				"device_model", "os_version", "network_type", "total_memory", "density_dpi" }) {
			assertTrue(key, json.has(key));
		}
		// The -1 limit keeps trailing empty fields, so this checks for exactly two "|" separators
		// even when the last values are empty.
		assertEquals(3, json.getString("cpu_info").split("\\|", -1).length);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "",
				json.getString("width_pixels"));
	}

	@Test
	public void httpNoticeOpensTheNoticePage() {
		activity.ShowHttpNotice("http://127.0.0.1/notice");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The notice is expected to open in MyWebViewClient; the test then builds that activity
		// from the same intent.
		assertEquals(MyWebViewClient.class.getName(), started.getComponent().getClassName());
		MyWebViewClient notice = Robolectric.buildActivity(MyWebViewClient.class, started).setup().get();
		WebView web = (WebView) notice.findViewById(R.id.myWebView);
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
		View layer = notice.findViewById(R.id.MyLoadLayer);
		// The loading layer stays visible until the page finishes and is hidden by onPageFinished.
		assertEquals(View.VISIBLE, layer.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/notice");
		assertEquals(View.GONE, layer.getVisibility());
		notice.findViewById(R.id.MyCloseBtn).performClick();
		// The close button is expected to finish the notice activity.
		assertTrue(notice.isFinishing());
	}

	@Test
	public void crashReportIsPostedAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// The recording handler must be installed before RegisterCrashReport, so that CrashHandler
		// takes it as the handler to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		LocalServer server = new LocalServer();
		try {
			call("RegisterCrashReport", server.url("/crash"), "1.2.3", "android", "dorrevik");
			IllegalStateException crash = new IllegalStateException("boom");
			// The handler is invoked directly on the test thread instead of throwing, so the test
			// keeps running. The next line expects the report to have been posted before
			// uncaughtException returns.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			String report = server.requests.get(0);
			assertTrue(report, report.startsWith("POST /crash\nclientVersion=1.2.3&platform=android&channel=dorrevik&deviceModel="));
			assertTrue(report.contains("&osVersion=" + android.os.Build.VERSION.RELEASE));
			// The body is form-encoded, so it is decoded before searching for the exception's
			// text.
			assertTrue(URLDecoder.decode(report, "UTF-8").contains("java.lang.IllegalStateException: boom"));
			assertEquals(1, handedOn.size());
			assertSame(crash, handedOn.get(0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void openApkViewsAnExistingPackage() throws Exception {
		// A path with no file behind it must start nothing.
		call("OpenApk", new File(activity.getCacheDir(), "missing.apk").getPath());
		assertNull(shadowOf(activity).getNextStartedActivity());
		File apk = new File(activity.getCacheDir(), "update.apk");
		assertTrue(apk.createNewFile());
		call("OpenApk", apk.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// FLAG_ACTIVITY_NEW_TASK is required on the view intent.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * The sign-in dialog's view is taken to be the account EditText; it is filled in and the
	 * chosen button is pressed.
	 */
	static void signIn(String account, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		click(dialog, button);
	}

	@Test
	public void logoutLogsInAgainAndReportsTheLogin() throws Exception {
		// Logging out is expected to show a toast and then reopen the sign-in dialog.
		Dorrevik.getInstance().logout();
		assertEquals("正在注销", toast());
		signIn("alice", DialogInterface.BUTTON_POSITIVE);
		assertTrue(toast().contains("umid=alice"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		JSONObject login = new JSONObject(unity("OnLogin"));
		// The user id sent to the game is "dorrevik" followed by the account, while original_uid
		// keeps the bare account.
		assertEquals("dorrevikalice", login.getString("user_id"));
		assertEquals("alice", login.getString("original_uid"));
		assertTrue(login.getString("token").length() > 0);
	}

	@Test
	public void loginFailureAndCancelAreShown() throws Exception {
		call("dorrevikLogin");
		signIn("", DialogInterface.BUTTON_POSITIVE);
		assertEquals("onError:请输入账号", toast());
		call("dorrevikLogin");
		signIn("bob", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消登录", toast());
		// Neither a failed nor a cancelled login may send OnLogin to the game.
		assertNull(unity("OnLogin"));
	}

	@Test
	public void paymentReportsUnpaidAndPaid() throws Exception {
		// The price is a float, and the last three strings are joined with "_" into the reserved
		// field, giving "3_77_60".
		call("dorrevikPayment", 6.0f, "Gems", "60 gems", "S1", "Hero", "3", "77", "60");
		assertEquals("onError:unpaid: product=Gems, price=6.0, reserved=3_77_60", toast());
		// The paid flag is process-wide, so tearDown resets it to false.
		Dorrevik.setPaymentPaid(true);
		call("dorrevikPayment", 6.0f, "Gems", "60 gems", "S1", "Hero", "3", "77", "60");
		assertEquals("payment success! \n data:product=Gems, price=6.0, reserved=3_77_60", toast());
	}

	@Test
	public void exitFinishesOnlyWhenConfirmed() throws Exception {
		call("dorrevikExit");
		// Cancelling shows a toast and leaves the activity running.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel exit continue", toast());
		assertFalse(activity.isFinishing());
		call("dorrevikExit");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Only the positive button finishes the activity.
		assertTrue(activity.isFinishing());
	}
}

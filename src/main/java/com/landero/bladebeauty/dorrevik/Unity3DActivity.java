/*
 * Hosts the Unity player and gives game script methods to reach Android: device and memory
 * reports, alert dialogs, image re-encoding, push and local notification scheduling, and a login,
 * payment and exit SDK. Results go back asynchronously through UnityPlayer.UnitySendMessage to the
 * SdkObject game object, each under its own method name and mostly as a JSON string. onCreate must
 * run first. It builds the local notification helper, the Handler that ShowAlertDialog needs, and
 * the SDK instance that the lifecycle callbacks and the login, payment and exit helpers check for
 * null. Alert dialog text passes from the caller to the Handler through static fields.
 */
package com.landero.bladebeauty.dorrevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.dorrevik.util.Util;
import com.landero.push.LocalNotification;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.testin.agent.TestinAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Unity3DActivity extends UnityPlayerActivity {
	static final String TAG = "bladebeauty";
	/**
	 * Name of the Unity game object that receives every UnitySendMessage call in this class. The
	 * method names sent to it must match methods on that object.
	 */
	final static String _callbackObjectName = "SdkObject";
	final static String _callbackLoginMethodName = "OnLogin";
	static final String _callbackShareMethodName = "OnShare";
	static final String channel = "dorrevik";
	/**
	 * Value of Message.what that routes a posted message to showAlertDialogUnityRequest.
	 */
	private final int kAlertDialogUnityRequest = 1;

	/**
	 * Created in onCreate, so it is bound to that thread's looper and the dialog is built on the
	 * UI thread whatever thread calls ShowAlertDialog.
	 */
	private static Handler _alertDialogProxy;

	/**
	 * These four statics carry the dialog arguments from ShowAlertDialog to the Handler. The
	 * dialog shows whatever values are stored at the moment the message is handled.
	 */
	private static String _alertDialogTitle;
	private static String _alertDialogMessage;
	private static String _alertDialogPosButtonName;
	private static String _alertDialogNegButtonName;

	private LocalNotification localNotification = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		TestinAgent.init(this);

		localNotification = new LocalNotification(this);

		String defaultCrashReportUrl = getApplicationMetaData(
				"DEFAULT_CRASH_REPORT_URL", "");
		_alertDialogProxy = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case kAlertDialogUnityRequest:
					showAlertDialogUnityRequest();
					break;
				}
			}
		};

		Utils.AddRefreshNotificationAlarm(this);

		// getApplicationMetaData can return null when the key is absent, so null is checked as
		// well as empty.
		if (defaultCrashReportUrl != null && !defaultCrashReportUrl.isEmpty()) {
			CrashHandler crash = CrashHandler.getInstance();
			crash.SetReportInfo(defaultCrashReportUrl, "undefined", "android",
					"undefined");
		}
		initDorrevik();
	}

	private final static String appId = "YOUR_APP_ID";
	private final static String appKey = "YOUR_APP_KEY";
	private final static String merchantId = "YOUR_MERCHANT_ID";
	private final static String serverSeqNum = "1";

	Context mContext;
	private Dorrevik dorrevik;

	/**
	 * The icon and location settings are applied right away and again in onInitComplete. A
	 * successful logout reopens the login dialog through dorrevikLogout.
	 */
	private void initDorrevik() {
		// 初始化必要工作
		dorrevik = Dorrevik.getInstance(mContext, merchantId, appId,
		// 游戏服务器的编号
				serverSeqNum, appKey, new InitListener() {
					@Override
					public void onInitComplete() {
						dorrevik.showDorrevikIconAfterLogined(true);
						dorrevik.setInitLocation(4); // 设置悬浮中心位置
					}
				});

		// 设置用户登录完成后是否显示”悬浮按钮与游戏中心（open）按钮“
		dorrevik.showDorrevikIconAfterLogined(true);
		// 设置悬浮中心的位置
		dorrevik.setInitLocation(4);
		// 设置注销监听器

		dorrevik.setLogoutListener(new LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				dorrevikLogout();
			}

			@Override
			public void onLogoutError(String msg) {
				Util.alert(mContext, "注销失败：" + msg);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "bladebeauty onStart.....");
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "bladebeauty onDestroy.....");
		// Setting the field to null makes the later null checks in the pause, resume and SDK
		// helpers skip the call.
		if (dorrevik != null) {
			dorrevik.destroy();
			dorrevik = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(TAG, "bladebeauty onPause.....");
		if (dorrevik != null) {
			dorrevik.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);

		if (dorrevik != null) {
			dorrevik.resume(this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/**
	 * Locale.TAIWAN and TRADITIONAL_CHINESE are both zh_TW, and SIMPLIFIED_CHINESE and CHINA are
	 * both zh_CN. A Hong Kong locale (zh_HK) matches no branch and gives "def", while en_GB gives
	 * "en". On an exception the result stays "def".
	 */
	public String getCurrentSystemlanguage() {
		String lang = "def";
		try {
			Locale tlocale = Locale.getDefault();

			if (tlocale.equals(Locale.TRADITIONAL_CHINESE)
					|| tlocale.equals(Locale.TAIWAN)) {
				lang = "tw";
			} else if (tlocale.equals(Locale.SIMPLIFIED_CHINESE)
					|| tlocale.equals(Locale.CHINESE) || tlocale.equals(Locale.CHINA)) {
				lang = "cn";
			} else if (tlocale.getLanguage().contains("en")) {
				lang = "en";
			} else {
				lang = "def";
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
		return lang;
	}

	/**
	 * If the package has no meta-data bundle, the exception is caught and valueDefault is
	 * returned. If the bundle exists but lacks the key, getString yields null rather than the
	 * default.
	 */
	String getApplicationMetaData(String fieldName, String valueDefault) {
		String ret = valueDefault;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			ret = info.metaData.getString(fieldName);
		} catch (Exception e) {
			Log.i(TAG, "getApplicationMetaData failed, field name:" + fieldName);
		}
		return ret;
	}

	private void RegisterCrashReport(String url, String clientVersion,
			String platform, String channel) {
		CrashHandler crash = CrashHandler.getInstance();
		crash.SetReportInfo(url, clientVersion, platform, channel);
	}

	/**
	 * Does nothing when the path does not exist. Otherwise it opens the file with the
	 * package-archive MIME type in a new task, which hands it to the system installer.
	 */
	private void OpenApk(String apkPath) {
		Log.i(TAG, "OpenApk call");
		File file = new File(apkPath);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	public void SendHttpPost(String url, String params) {
		Log.i(TAG, "SendHttpPost call");
		HttpRequest.sendPost(url, params);
	}

	/**
	 * Only stores the arguments and posts a message. The dialog appears later on the Handler's
	 * thread, and the button choice comes back through OnAlertDialogCallback.
	 */
	public void ShowAlertDialog(String title, String content, String positiveButtonName,
			String negativeButtonName) {
		Log.i("BladeBeauty", "ShowAlertDialog call");
		_alertDialogTitle = title;
		_alertDialogMessage = content;
		_alertDialogPosButtonName = positiveButtonName;
		_alertDialogNegButtonName = negativeButtonName;

		Message msg = new Message();
		msg.what = kAlertDialogUnityRequest;
		_alertDialogProxy.sendMessage(msg);
	}

	// 获取设备信息，以JSON发回unity3d
	public void GetDeviceInfomation() {
		Log.i("BladeBeauty", "GetDeviceInfomation call");
		SystemInfomation systemInfo = new SystemInfomation(
				getApplicationContext());
		String deviceId = systemInfo.getDeviceId();
		String osVersion = systemInfo.getOsVersion();
		String manufacturer = systemInfo.getManufacturer();
		String deviceModel = systemInfo.getDeviceModel();
		int coreNumbers = systemInfo.getCoreNumbers();
		int maxCoreFreq = systemInfo.getMaxCoreFreq();
		long systemMemoryTotal = systemInfo.getMemoryTotal();

		String performanceLevel = "1";
		String memoryLevel = "1";

		if (coreNumbers > 1 && maxCoreFreq > 1000000) {
			performanceLevel = "2";
			// Reaching performance level 3 also needs a memory total above 1,048,576, in the same
			// units SystemInfomation reports.
			if (maxCoreFreq > 1300000 && systemMemoryTotal > (1024 * 1024)) {
				performanceLevel = "3";
			}
		}

		// Memory total 900,000 gives "1", 1,500,000 gives "2", and 1,666,666 or more gives "3".
		if (systemMemoryTotal > 1000000) {
			if (systemMemoryTotal < 1666666) {
				memoryLevel = "2";
			} else {
				memoryLevel = "3";
			}
		}

		try {
			JSONObject json = new JSONObject();
			json.put("device_id", deviceId);
			json.put("os_version", "android." + osVersion);
			json.put("device_manufacturer", manufacturer);
			json.put("device_model", deviceModel);
			json.put("performance_level", performanceLevel);
			json.put("memory_level", memoryLevel);

			String str = json.toString();
			Log.i("BladeBeauty", "Call GetSystemInfomation, results:" + str);
			UnityPlayer.UnitySendMessage(_callbackObjectName,
					"OnGetDeviceInfomation", str);
		} catch (Exception ex) {
			Log.i("BladeBeauty",
					"GetDeviceInfomation failed, error message:"
							+ ex.getMessage());
		}
	}

	// 获取设备内存信息，以JSON发回unity3d
	public void GetMemoryInfomation() {
		Log.i("BladeBeauty", "GetMemoryInfomation call");
		SystemInfomation systemInfo = new SystemInfomation(
				getApplicationContext());
		long memoryTotal = systemInfo.getMemoryTotal();
		long memoryFree = systemInfo.getMemoryFree();

		Debug.MemoryInfo mi = systemInfo.getAppMemoryInfo();
		// The Debug.MemoryInfo PSS fields are in kilobytes, so the sum is the app's total
		// proportional set size in kB.
		int applicationMemoryUse = mi.dalvikPss + mi.nativePss + mi.otherPss;
		try {
			JSONObject json = new JSONObject();
			json.put("sys_mem_total", memoryTotal);
			json.put("sys_mem_free", memoryFree);
			json.put("app_mem_use", applicationMemoryUse);

			String str = json.toString();
			Log.i("BladeBeauty", "Call GetSystemInfomation, results:" + str);
			UnityPlayer.UnitySendMessage(_callbackObjectName,
					"OnGetMemoryInfomation", str);
		} catch (Exception ex) {
			Log.i("BladeBeauty",
					"GetMemoryInfomation failed, error message:"
							+ ex.getMessage());
		}
	}

	// 返回应用程序内存使用<int>
	public int GetApplicationMemoryUse() {
		SystemInfomation systemInfo = new SystemInfomation(
				getApplicationContext());
		Debug.MemoryInfo mi = systemInfo.getAppMemoryInfo();
		return mi.dalvikPss + mi.nativePss + mi.otherPss;
	}

	// 获取外部存储设备路径
	public void RetrieveExternalStoragePath() {
		// Sent as a plain absolute path string, not JSON.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		UnityPlayer.UnitySendMessage(_callbackObjectName,
				"OnRetrieveExternalStoragePath", path);
	}

	void showAlertDialogUnityRequest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(_alertDialogTitle);
		builder.setMessage(_alertDialogMessage);
		// Not cancelable, so the dialog closes only through a button and Unity always receives
		// "ok" or "cancel".
		builder.setCancelable(false);
		builder.setPositiveButton(_alertDialogPosButtonName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(_callbackObjectName,
								"OnAlertDialogCallback", "ok");
					}
				});
		// An empty or null negative name gives a single-button dialog.
		if (_alertDialogNegButtonName != null
				&& !_alertDialogNegButtonName.isEmpty())
			builder.setNegativeButton(_alertDialogNegButtonName,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage(_callbackObjectName,
									"OnAlertDialogCallback", "cancel");

						}
					});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	public boolean IsPlatformInstalled(String platform) {
		return true;
	}

	/**
	 * Decodes the bytes, re-encodes them as JPEG and returns them Base64 without line breaks under
	 * the Unity method ChangePngToJpg. An empty array or bytes BitmapFactory cannot decode end up
	 * as an empty string. The array must be non-null because Bytes2Bitmap reads its length.
	 */
	public void ChangePngToJpg(byte[] bts) {
		UnityPlayer.UnitySendMessage(_callbackObjectName, "ChangePngToJpg",
				Base64.encodeToString(Bitmap2Bytes(Bytes2Bitmap(bts)), Base64.NO_WRAP));
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes as JPEG at quality 50; no image gives no bytes.
		if (bm != null)
			bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

	private Bitmap Bytes2Bitmap(byte[] b) {
		// Returning null here makes Bitmap2Bytes produce an empty array.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Delegates to SystemInfomation. A new instance is built on each call, as the other device
	 * queries also do.
	 */
	public boolean IsEmulator() {
		SystemInfomation systemInfo = new SystemInfomation(
				getApplicationContext());
		return systemInfo.IsEmulator();
	}

	/**
	 * Start as empty strings, so RegisterPush does nothing until SetServerId provides both values.
	 */
	private String serverId = "";
	private String userId = "";

	private boolean openByPushGodInvite = false;

	public void SetServerId(String serverId, String userId, String serverName) {

		// Push registration happens when the server id or the user id changes.
		if (!TextUtils.equals(this.serverId, serverId)
				|| !TextUtils.equals(this.userId, userId)) {
			this.serverId = serverId;
			this.userId = userId;
			RegisterPush();
		}

	}

	public void RegisterPush() {
		// Example: serverId "12" and userId "345" register the account "12_345". The registration
		// result is only logged.
		if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(userId)) {
			String account = serverId + "_" + userId;

			XGPushManager.registerPush(getApplicationContext(), account,
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.i("BladeBeauty", "registerPush onSuccess: token"
									+ data);
						}

						@Override
						public void onFail(Object data, int errCode,
								String msg) {
							Log.i("BladeBeauty", "registerPush onFail argo= "
									+ data + ", arg1=" + errCode);
						}
					});
			// Turns push debug logging off after the registration request has been issued.
			XGPushConfig.enableDebug(getApplicationContext(), false);

			Log.i("BladeBeauty", "registerPush " + account);
		}
	}

	public boolean IsOpenByPushMessageGodInvite() {
		return openByPushGodInvite;
	}

	public void ResetNotificatoins() {
		localNotification.Reset();
	}

	/**
	 * Unlike AddMealNotification, this only adds the entry. Scheduling is left to
	 * RegisterNotifications.
	 */
	public void AddFashionNotification(int days, String time, String title,
			String content) {

		localNotification.AddFashionNotification(days, time, title, content);

	}

	public void AddGiftNotification(int days, String time, String title,
			String content) {

		localNotification.AddGiftNotification(days, time, title, content);

	}

	public void AddMealNotification(String time, String title, String content) {
		Log.i("MealNotification", time + ":" + title + ":" + content);
		// Meal notifications are re-registered right after each addition.
		localNotification.AddMealNotification(time, title, content);
		RegisterMealNotifications();
	}

	void RegisterMealNotifications() {
		if (localNotification != null) {
			localNotification.RegisterMealNotifications();
		}
	}

	/**
	 * Stores the given registration time and records the current wall-clock time in milliseconds
	 * as the login time.
	 */
	public void SetRegisterTime(long time) {
		localNotification.SetRegisterTime(time);
		Calendar calendar = Calendar.getInstance();
		localNotification.SetLoginTime(calendar.getTimeInMillis());

	}

	public void RegisterNotifications() {
		if (localNotification != null) {
			localNotification.RegisterNotifications();
		}
	}

	/**
	 * Numeric display and memory values are stored as strings by appending "". cpu_info joins the
	 * CPU name, max frequency and core count with "|", for example "name|1500000|4".
	 */
	public void GetTLogInfo() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		SystemInfomation systemInfo = new SystemInfomation(
				getApplicationContext());

		try {
			JSONObject json = new JSONObject();
			json.put("provider", systemInfo.getProvidersName());
			json.put("device_id", systemInfo.getDeviceId());
			json.put("tel_imei", systemInfo.getTelephonyIMEI());
			json.put("mac_id", systemInfo.getLocalMacAddress());
			json.put("device_model", systemInfo.getModel());
			json.put("os_version", systemInfo.getOsVersion());
			json.put("network_type", systemInfo.GetNetworkInfo());
			String CpuInfo = systemInfo.getCpuString() + "|"
					+ systemInfo.getMaxCoreFreq() + "|"
					+ systemInfo.getCoreNumbers();
			json.put("cpu_info", CpuInfo);
			json.put("total_memory", systemInfo.getMemoryTotal() + "");
			json.put("width_pixels", metric.widthPixels + "");
			json.put("height_pixels", metric.heightPixels + "");
			json.put("density", metric.density + "");
			json.put("density_dpi", metric.densityDpi + "");

			String str = json.toString();
			Log.i("BladeBeauty", "Call OnGetTLogInfomation, results ok :" + str);
			UnityPlayer.UnitySendMessage(_callbackObjectName,
					"OnGetTLogInfomation", str);

		} catch (Exception ex) {
			Log.i("BladeBeauty",
					"GetTLogInfo failed, error message:" + ex.getMessage());
		}
	}

	/**
	 * Opens the MyWebViewClient activity, which receives the address under the extra key "dfurl".
	 */
	public void ShowHttpNotice(String url) {
		Intent intent = new Intent(mContext, MyWebViewClient.class);
		intent.putExtra("dfurl", url);
		startActivity(intent);
	}

	// downjoy相关代码
	/**
	 * 打开当乐登录窗口，登录成功后通知Unity
	 */
	private void dorrevikLogin() {
		if (dorrevik == null)
			return;
		// On success the JSON goes to SdkObject.OnLogin. If a put throws, the partly filled object
		// is still sent. Failure and cancel show the SDK message. Any other status, or null data,
		// does nothing.
		dorrevik.openLoginDialog(mContext, new CallbackListener<LoginInfo>() {
			@Override
			public void callback(int status, LoginInfo data) {
				// 2000代表成功，2001代表失败，2002代表取消
				if (status == 2000 && data != null) {
					JSONObject json = new JSONObject();
					Toast.makeText(Unity3DActivity.this, "登录成功",
							Toast.LENGTH_SHORT).show();
					try {
						// user_id carries a "dorrevik" prefix in front of the umid, while
						// original_uid keeps the bare umid.
						json.put("user_id", "dorrevik" + data.getUmid());
						json.put("original_uid", data.getUmid());
						json.put("token", data.getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage(_callbackObjectName,
							_callbackLoginMethodName, json.toString());
				} else if (status == 2001 && data != null) {
					Util.alert(mContext, "onError:" + data.getMsg());
				} else if (status == 2002 && data != null) {
					Util.alert(mContext, data.getMsg());
				}
			}
		});
	}

	/**
	 * 注销后重新打开当乐登录窗口
	 */
	private void dorrevikLogout() {
		if (dorrevik == null)
			return;
		Util.alert(mContext, "正在注销");
		// After a logout the login dialog is opened again; a new login is reported to Unity as
		// dorrevikLogin reports it.
		dorrevik.openLoginDialog(mContext, new CallbackListener<LoginInfo>() {
			@Override
			public void callback(int status, LoginInfo data) {
				// 2000代表成功，2001代表失败，2002代表取消
				if (status == 2000 && data != null) {
					// Unlike dorrevikLogin, this shows the login data in an alert and no toast
					// before reporting to Unity.
					Util.alert(mContext, data.toString());
					JSONObject json = new JSONObject();
					try {
						json.put("user_id", "dorrevik" + data.getUmid());
						json.put("original_uid", data.getUmid());
						json.put("token", data.getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage(_callbackObjectName,
							_callbackLoginMethodName, json.toString());
				} else if (status == 2001 && data != null) {
					Util.alert(mContext, "onError:" + data.getMsg());
				} else if (status == 2002 && data != null) {
					Util.alert(mContext, data.getMsg());
				}
			}
		});
	}

	/**
	 * 打开当乐支付窗口
	 * 
	 */
	private void dorrevikPayment(float price, String productName,
			String billInfo, String serverName, String playerName, String sid,
			String roleId, String rechargeVal) {
		if (dorrevik == null)
			return;
		// Packs the game's identifiers into the reserved field joined by "_". For example, sid
		// "3", roleId "1001" and rechargeVal "60" give "3_1001_60".
		String reserved = sid + "_" + roleId + "_" + rechargeVal;
		dorrevik.openPaymentDialog(mContext, price, productName, billInfo,
				reserved, serverName, playerName, new CallbackListener<String>() {
					@Override
					public void callback(int status, String data) {
						// 2000代表成功，2001代表失败
						if (status == 2000) {
							Util.alert(mContext, "payment success! \n data:"
									+ data);
						} else if (status == 2001) {
							Util.alert(mContext, "onError:" + data);
						}
					}
				});
	}

	private void dorrevikExit() {
		if (dorrevik == null)
			return;
		dorrevik.openExitDialog(mContext, new CallbackListener<String>() {
			@Override
			public void callback(int status, String data) {
				// Status 2000 finishes this activity. 2002 shows a cancel alert, and any other
				// status is ignored.
				if (2000 == status) {
					Unity3DActivity.this.finish();
				} else if (2002 == status) {
					Util.alert(getBaseContext(), "cancel exit " + data);
				}
			}
		});
	}

	// downjoy相关结束代码

}

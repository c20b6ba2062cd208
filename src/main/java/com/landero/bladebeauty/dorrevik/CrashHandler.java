/*
 * SetReportInfo sets up one shared instance: it stores the url and the version, platform and
 * channel labels, and installs the instance as the process-wide default handler. When a thread
 * dies, uncaughtException builds a form-encoded body from those labels, the device model, the OS
 * release and the full stack trace. It sends that body synchronously with HttpRequest.sendPost,
 * then passes the exception on to the handler saved at install time.
 */
package com.landero.bladebeauty.dorrevik;

import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;

/**
 * Default uncaught-exception handler: POSTs a crash report to the report url, then hands the
 * exception to the handler that was in place before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mUrl;
	private String mClientVersion;
	private String mPlatform;
	private String mChannel;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void SetReportInfo(String url, String clientVersion, String platform, String channel) {
		mUrl = url;
		mClientVersion = clientVersion;
		mPlatform = platform;
		mChannel = channel;
		// Skipping when already installed keeps mDefaultHandler from pointing at this instance,
		// which would make the chain call itself; a second call only updates the report fields.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			// The stack trace is printed in full, including causes, and every value is URL-encoded
			// so that "&" or "=" inside it cannot split the form.
			String params = "clientVersion=" + encode(mClientVersion)
					+ "&platform=" + encode(mPlatform)
					+ "&channel=" + encode(mChannel)
					+ "&deviceModel=" + encode(Build.MODEL)
					+ "&osVersion=" + encode(Build.VERSION.RELEASE)
					+ "&stackTrace=" + encode(trace.toString());
			// Runs on the dying thread and blocks until the request ends or times out; the
			// response is ignored.
			HttpRequest.sendPost(mUrl, params);
		} catch (Exception e) {
			Log.i(TAG, "crash report failed: " + e.getMessage());
		}
		// Reached whether or not reporting succeeded; with no earlier handler, nothing more runs
		// here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * A null label is sent as an empty parameter, such as "channel=".
	 */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}

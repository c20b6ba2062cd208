/*
 * Each public method reads one device fact on demand, from the stored Context's content resolver
 * and system services, from Build fields, or from files under /sys and /proc. Nothing is cached,
 * so every call reads afresh. readMemInfo scans /proc/meminfo for one field and backs both memory
 * getters, and readFirstLine backs the frequency getter. Most failures are caught inside the
 * method and logged, or replaced by a fallback value.
 */
package com.landero.bladebeauty.dorrevik;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the device facts that Unity asks for. Frequencies are in kHz as cpu0's cpuinfo_max_freq
 * gives them, memory in kB as /proc/meminfo gives it; a value that cannot be read is 0 or "".
 */
public class SystemInfomation {
	static final String TAG = "SystemInfomation";

	private Context mContext;

	public SystemInfomation(Context context) {
		mContext = context;
	}

	public String getDeviceId() {
		// ANDROID_ID comes from Settings.Secure, and a null answer becomes "".
		String id = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	@SuppressWarnings("deprecation")
	public String getTelephonyIMEI() {
		// Any exception, such as a refused permission or a null manager, is logged and gives "".
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Log.i(TAG, "getTelephonyIMEI failed: " + e.getMessage());
			return "";
		}
	}

	public String getProvidersName() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null manager or a null operator name both give "".
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	@SuppressWarnings("deprecation")
	public String getLocalMacAddress() {
		try {
			// The WifiManager is taken from the application context rather than from whatever
			// context was stored.
			WifiManager wifi = (WifiManager) mContext.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			Log.i(TAG, "getLocalMacAddress failed: " + e.getMessage());
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public String GetNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected network's type name, such as "WIFI" or "MOBILE", is returned; a
		// disconnected or absent network gives "".
		String type = info != null && info.isConnected() ? info.getTypeName() : null;
		return type == null ? "" : type;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Returns the same Build.MODEL value as getDeviceModel.
	 */
	public String getModel() {
		return Build.MODEL;
	}

	public int getCoreNumbers() {
		File[] cores = new File("/sys/devices/system/cpu/").listFiles();
		int count = 0;
		if (cores != null) {
			for (File core : cores) {
				// Counts directory entries named "cpu" followed by digits, so cpu0 to cpu7 give 8,
				// while entries like cpufreq or cpuidle are skipped.
				if (core.getName().matches("cpu[0-9]+")) {
					count++;
				}
			}
		}
		// An unreadable directory, or one with no matching entries, falls back to the processors
		// the runtime reports.
		return count > 0 ? count : Runtime.getRuntime().availableProcessors();
	}

	public int getMaxCoreFreq() {
		String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		try {
			// readFirstLine gives "" on failure, and parseInt("") throws NumberFormatException,
			// which becomes 0; a line such as "1804800" with a trailing space is trimmed first.
			return Integer.parseInt(freq.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public long getMemoryTotal() {
		return readMemInfo("MemTotal:");
	}

	public long getMemoryFree() {
		return readMemInfo("MemFree:");
	}

	public Debug.MemoryInfo getAppMemoryInfo() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the memory of this process only, by its own pid.
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
		if (infos != null && infos.length > 0 && infos[0] != null) {
			return infos[0];
		}
		// When the manager returns no entry, Debug fills the same structure for the current
		// process instead.
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		Debug.getMemoryInfo(info);
		return info;
	}

	public String getCpuString() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					int colon = line.indexOf(':');
					// A line without a colon gets an empty key, which matches none of the three
					// names and is skipped.
					String key = colon < 0 ? "" : line.substring(0, colon).trim();
					if (key.equals("Hardware") || key.equals("model name")
							|| key.equals("Processor")) {
						// The first matching line wins; "model name\t: X" gives "X". A file with
						// none of the keys gives "".
						return line.substring(colon + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.i(TAG, "getCpuString failed: " + e.getMessage());
		}
		return "";
	}

	public boolean IsEmulator() {
		// Any single match among these Build checks marks the device as an emulator; startsWith
		// and equals are case-sensitive, so only exact prefixes and names match.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk");
	}

	private long readMemInfo(String field) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					if (line.startsWith(field)) {
						// For a line "MemTotal:       3801216 kB", the text after the field name,
						// minus "kB" and trimmed, parses to 3801216; a missing field or a read
						// failure gives 0.
						return Long.parseLong(line.substring(field.length()).replace("kB", "").trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.i(TAG, "readMemInfo failed: " + e.getMessage());
		}
		return 0;
	}

	private String readFirstLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line = reader.readLine();
				// Only the first line is read; an empty file or any failure gives "".
				return line == null ? "" : line;
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return "";
		}
	}
}

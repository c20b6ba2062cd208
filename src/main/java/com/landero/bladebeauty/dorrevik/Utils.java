/*
 * Schedules the daily broadcast that makes LocalNotificationReceiver register the stored local
 * notifications again.
 */
package com.landero.bladebeauty.dorrevik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landero.push.LocalNotificationReceiver;

public class Utils {
	static final String TAG = "bladebeauty";

	/** A daily alarm that has the stored local notifications registered again. */
	public static void AddRefreshNotificationAlarm(Context context) {
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.setAction(LocalNotificationReceiver.ACTION_REFRESH);
		// Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every call, and
		// AlarmManager replaces an alarm set with an equal PendingIntent, so repeat calls
		// reschedule the alarm instead of adding one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first refresh fires one day from now and then every day after; RTC_WAKEUP wakes the
		// device for it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
		Log.i(TAG, "AddRefreshNotificationAlarm");
	}
}

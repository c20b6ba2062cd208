/*
 * Handles the two actions the notification alarms broadcast. The refresh action builds a
 * LocalNotification and registers both the dated and the meal alarms again. The show action posts
 * a notification with the intent's title and content extras. Intents with any other action are
 * ignored.
 */
package com.landero.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.landero.bladebeauty.dorrevik.R;

/**
 * Posts a local notification when its alarm fires; on the refresh action registers the stored
 * notifications again.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	static final String TAG = "LocalNotification";
	public static final String ACTION_SHOW = "com.landero.push.SHOW_NOTIFICATION";
	public static final String ACTION_REFRESH = "com.landero.push.REFRESH_NOTIFICATIONS";
	static final String EXTRA_ID = "id";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";
	static final String CHANNEL_ID = "local_notification";

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Refresh reads everything back from SharedPreferences, so it also works in a process
		// started only to receive this broadcast.
		if (ACTION_REFRESH.equals(intent.getAction())) {
			Log.i(TAG, "refresh notifications");
			LocalNotification notification = new LocalNotification(context);
			notification.RegisterNotifications();
			notification.RegisterMealNotifications();
			return;
		}
		if (!ACTION_SHOW.equals(intent.getAction())) {
			return;
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification needs a channel; creating one with an existing id is
			// allowed, so this runs on every show.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(intent.getStringExtra(EXTRA_CONTENT))
				.setAutoCancel(true);
		// The id is the alarm's request code, so a later firing of the same item replaces its
		// earlier notification instead of adding another; a missing id uses 0.
		nm.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
	}
}

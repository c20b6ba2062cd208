/*
 * Keeps three lists of notifications, one per kind, each stored as a JSON array string under its
 * kind key; add appends an item holding days, time, title and content. Registering turns stored
 * items into alarms. Fashion and gift items become one-time alarms on a day counted from the
 * stored login or register time, and meal items become daily repeating alarms. Item i of a kind
 * broadcasts with the kind's code plus i as request code and notification id. This lets cancel
 * rebuild the same PendingIntent from the stored list, so Reset must cancel before it removes the
 * lists.
 */
package com.landero.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications set by the game. They and the register and login times (milliseconds) are
 * kept in SharedPreferences, so the refresh alarm and a new process find them. Times are "HH:mm".
 */
public class LocalNotification {
	static final String TAG = "LocalNotification";
	static final String PREFS = "local_notification";
	static final String FASHION = "fashion";
	static final String GIFT = "gift";
	static final String MEAL = "meal";
	static final String REGISTER_TIME = "register_time";
	static final String LOGIN_TIME = "login_time";
	// Request codes of the alarms: one range for each kind of notification.
	static final int FASHION_CODE = 1000;
	static final int GIFT_CODE = 2000;
	static final int MEAL_CODE = 3000;

	private Context mContext;
	private SharedPreferences mPrefs;

	public LocalNotification(Context context) {
		// Uses the application context so the instance can outlive its caller, as when the
		// receiver builds one.
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void Reset() {
		cancel(FASHION, FASHION_CODE);
		cancel(GIFT, GIFT_CODE);
		cancel(MEAL, MEAL_CODE);
		// Cancelling first matters, because cancel rebuilds each PendingIntent from the stored
		// list, which is gone after the remove.
		mPrefs.edit().remove(FASHION).remove(GIFT).remove(MEAL).apply();
	}

	public void AddFashionNotification(int days, String time, String title, String content) {
		add(FASHION, days, time, title, content);
	}

	public void AddGiftNotification(int days, String time, String title, String content) {
		add(GIFT, days, time, title, content);
	}

	public void AddMealNotification(String time, String title, String content) {
		add(MEAL, 0, time, title, content);
	}

	public void SetRegisterTime(long time) {
		mPrefs.edit().putLong(REGISTER_TIME, time).apply();
	}

	public void SetLoginTime(long time) {
		mPrefs.edit().putLong(LOGIN_TIME, time).apply();
	}

	/** A fashion notification is due days after the login time, a gift one after the register time. */
	public void RegisterNotifications() {
		// A time that was never set reads as 0, so every dated item of that kind falls near the
		// epoch, below now, and no alarm is set.
		register(FASHION, mPrefs.getLong(LOGIN_TIME, 0), FASHION_CODE);
		register(GIFT, mPrefs.getLong(REGISTER_TIME, 0), GIFT_CODE);
	}

	/** Sets a one-time alarm for each notification of that kind that is still to come. */
	private void register(String kind, long base, int code) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		JSONArray list = load(kind);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			long due = dueTime(base, item.optInt("days"), item.optString("time"));
			// Only future times get an alarm, so a one-time alarm whose moment has passed is not
			// set again. An item keeps its kind code plus its index as request code, so the third
			// gift item uses 2002.
			if (due > now) {
				am.set(AlarmManager.RTC_WAKEUP, due, showIntent(code + i, item));
				Log.i(TAG, "register " + kind + " " + item.optString("title") + " at " + due);
			}
		}
	}

	/** Each meal notification is due every day at its time. */
	public void RegisterMealNotifications() {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		JSONArray list = load(MEAL);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			// Meal items ignore days and start today at the item's time, moving to tomorrow if
			// that time has passed. At 14:00, an item for "12:00" first fires tomorrow at 12:00,
			// while one for "19:00" fires today at 19:00.
			long due = dueTime(now, 0, item.optString("time"));
			if (due <= now) {
				due = dueTime(now, 1, item.optString("time"));
			}
			am.setRepeating(AlarmManager.RTC_WAKEUP, due, AlarmManager.INTERVAL_DAY,
					showIntent(MEAL_CODE + i, item));
			Log.i(TAG, "register meal " + item.optString("title") + " at " + due);
		}
	}

	/** The day that lies days after base, at the time "HH:mm". */
	static long dueTime(long base, int days, String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(base);
		calendar.add(Calendar.DAY_OF_YEAR, days);
		// Works in the device's default time zone. "21:30" sets 21:30:00.000 and "8" sets 08:00,
		// and a non-numeric part throws NumberFormatException to the caller. Adding to DAY_OF_YEAR
		// rolls into the next month or year, so 3 days after a base at 10:00 with "21:30" is 21:30
		// three days later.
		String[] parts = time.split(":");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private void add(String kind, int days, String time, String title, String content) {
		JSONArray list = load(kind);
		try {
			JSONObject item = new JSONObject();
			item.put("days", days);
			item.put("time", time);
			item.put("title", title);
			item.put("content", content);
			list.put(item);
		} catch (JSONException e) {
			Log.i(TAG, "add " + kind + " failed: " + e.getMessage());
		}
		// The whole array is written back, so items are only ever appended here; adding the same
		// item twice stores it twice, and apply() writes asynchronously.
		mPrefs.edit().putString(kind, list.toString()).apply();
	}

	private JSONArray load(String kind) {
		try {
			// A missing key reads as "[]" and a corrupt value as an empty array, so every caller
			// gets a list to loop over.
			return new JSONArray(mPrefs.getString(kind, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void cancel(String kind, int code) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		JSONArray list = load(kind);
		for (int i = 0; i < list.length(); i++) {
			// The rebuilt PendingIntent matches the registered one through the same request code,
			// action and target; extras take no part in the match.
			PendingIntent pi = showIntent(code + i, list.optJSONObject(i));
			am.cancel(pi);
			pi.cancel();
		}
	}

	private PendingIntent showIntent(int code, JSONObject item) {
		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		intent.setAction(LocalNotificationReceiver.ACTION_SHOW);
		intent.putExtra(LocalNotificationReceiver.EXTRA_ID, code);
		intent.putExtra(LocalNotificationReceiver.EXTRA_TITLE, item.optString("title"));
		intent.putExtra(LocalNotificationReceiver.EXTRA_CONTENT, item.optString("content"));
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this code, so
		// registering an item again refreshes its title and content.
		return PendingIntent.getBroadcast(mContext, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

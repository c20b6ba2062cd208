/*
 * Checks LocalNotification under Robolectric by reading back the alarms it leaves in the shadow
 * AlarmManager. setUp gives each test a fresh LocalNotification on the test application. shown()
 * narrows the scheduled alarms to ACTION_SHOW ones, keyed by their title extra. Each test adds
 * notifications, calls the register methods and compares trigger times against at(), which builds
 * the expected wall-clock instant.
 */
package com.landero.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.landero.bladebeauty.dorrevik.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** When each kind of local notification is due, and what resets and refreshes them. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private Context context;
	private LocalNotification notifications;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		notifications = new LocalNotification(context);
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Shifts base by whole calendar days, then sets the clock to hour:minute with zero seconds and
	 * millis in the default time zone, so at(now, 3, 20, 30) is 20:30:00.000 on the third day
	 * after today.
	 */
	static long at(long base, int days, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(base);
		calendar.add(Calendar.DAY_OF_YEAR, days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** The notification alarms by title. */
	Map<String, ScheduledAlarm> shown() {
		Map<String, ScheduledAlarm> byTitle = new HashMap<String, ScheduledAlarm>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms with any other action, such as the refresh alarm, are left out, and of two
			// alarms with the same title only the last one listed is kept.
			if (LocalNotificationReceiver.ACTION_SHOW.equals(intent.getAction())) {
				byTitle.put(intent.getStringExtra("title"), alarm);
			}
		}
		return byTitle;
	}

	@Test
	public void eachKindIsDueAtItsTime() {
		long now = System.currentTimeMillis();
		// Registering a day back lets the Gift check show that its day count runs from the
		// register time, not from the login time.
		long register = now - AlarmManager.INTERVAL_DAY;
		notifications.SetLoginTime(now);
		notifications.SetRegisterTime(register);
		notifications.AddFashionNotification(3, "20:30", "Fashion", "f");
		notifications.AddGiftNotification(5, "09:05", "Gift", "g");
		// Day 0 at 00:00, counted from a registration a day ago, is already past, so no alarm is
		// expected for it.
		notifications.AddGiftNotification(0, "00:00", "Past", "p");
		notifications.AddMealNotification("00:00", "Breakfast", "b");
		notifications.RegisterNotifications();
		notifications.RegisterMealNotifications();

		Map<String, ScheduledAlarm> shown = shown();
		assertEquals(at(now, 3, 20, 30), shown.get("Fashion").getTriggerAtMs());
		assertEquals(at(register, 5, 9, 5), shown.get("Gift").getTriggerAtMs());
		assertFalse(shown.containsKey("Past"));
		// A meal time of 00:00 has already passed today, so the first run is expected at
		// tomorrow's midnight and repeats daily, while Fashion fires once.
		assertEquals(at(now, 1, 0, 0), shown.get("Breakfast").getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, shown.get("Breakfast").getIntervalMs());
		assertEquals(0, shown.get("Fashion").getIntervalMs());
	}

	@Test
	public void resetCancelsAlarmsAndForgetsNotifications() {
		notifications.SetLoginTime(System.currentTimeMillis());
		notifications.AddFashionNotification(1, "10:00", "Fashion", "f");
		notifications.AddMealNotification("12:00", "Meal", "m");
		notifications.RegisterNotifications();
		notifications.RegisterMealNotifications();
		assertEquals(2, shown().size());
		notifications.Reset();
		assertEquals(0, shown().size());
		// Registering again after Reset still schedules nothing, which shows that the added
		// notifications were dropped and not only their alarms cancelled.
		notifications.RegisterNotifications();
		notifications.RegisterMealNotifications();
		assertEquals(0, shown().size());
	}

	@Test
	public void refreshAlarmRegistersTheStoredNotificationsAgain() {
		notifications.SetLoginTime(System.currentTimeMillis());
		notifications.AddFashionNotification(1, "10:00", "Fashion", "f");
		notifications.AddMealNotification("12:00", "Meal", "m");
		Utils.AddRefreshNotificationAlarm(context);
		// Adding alone schedules no show alarm. The test fires the first scheduled alarm,
		// expecting it to be the refresh alarm, and idles the main looper so the resulting work
		// runs before counting.
		assertEquals(0, shown().size());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shown().size());
	}
}

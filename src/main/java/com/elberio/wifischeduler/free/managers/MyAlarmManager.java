/*
 * Schedules and cancels a pair of daily repeating wake-up alarms for each time range id: one
 * broadcasts to StartAlarmReceiver at the range's start time, the other to EndAlarmReceiver at its
 * end time, both using the id as request code. startAlarm loads the saved data, finds the next
 * start and end times, and registers both alarms. If the range is already underway today on one of
 * its weekdays, it also turns wifi on at once and may notify or vibrate, depending on preferences.
 * checkIfRunning tells whether a start alarm exists, and cancelAlarm drops the id from the saved
 * active ids, cancels both alarms and saves.
 */
package com.elberio.wifischeduler.free.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elberio.wifischeduler.free.Save;
import com.elberio.wifischeduler.free.models.TimeRange;
import com.elberio.wifischeduler.free.receivers.EndAlarmReceiver;
import com.elberio.wifischeduler.free.receivers.StartAlarmReceiver;

import java.util.Calendar;

public class MyAlarmManager {

	private Context context;
	/**
	 * Holds whichever PendingIntent was built last; startAlarm and cancelAlarm overwrite it for
	 * the start alarm and then for the end alarm.
	 */
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	private static final int WARNING_ID = 1;
	public static final int INTERVAL = 10000;

	public MyAlarmManager(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void startAlarm(int id) {
		// An existing start alarm for this id makes the whole call a no-op, so calling it twice
		// does not reschedule or re-enable wifi.
		if (!checkIfRunning(id)) {
			Save.load(context);
			// Returns null when the id is not in the saved data, and then nothing is scheduled.
			TimeRange actual = Save.data.getTimeRangeById(id);
			if (actual != null) {
				Log.d("Alarm", "" + id);
				// Only hour and minute are replaced, so the date, seconds and milliseconds are
				// those of the current moment.
				Calendar calStart = Calendar.getInstance();
				calStart.set(Calendar.HOUR_OF_DAY, actual.getStartHour());
				calStart.set(Calendar.MINUTE, actual.getStartMin());

				Calendar calEnd = Calendar.getInstance();
				calEnd.set(Calendar.HOUR_OF_DAY, actual.getEndHour());
				calEnd.set(Calendar.MINUTE, actual.getEndMin());
				boolean startInPast = false;
				boolean endInPast = false;
				// A start time at or before now moves to tomorrow so the first trigger lies in the
				// future. At 10:30 with range 08:00–12:00, start becomes tomorrow 08:00 and
				// startInPast is true.
				if (calStart.getTimeInMillis() <= System.currentTimeMillis()) {
					calStart.add(Calendar.DAY_OF_WEEK, 1);
					startInPast = true;
					Log.d("Manager", "Start in Past");
				}
				// endInPast is set only when the shifted end is not before the shifted start. At
				// 10:30, range 08:00–09:00 ends tomorrow 09:00, after tomorrow 08:00, so it is
				// over. Range 22:00–06:00 at 23:00 ends tomorrow 06:00, before tomorrow 22:00, so
				// it is still running.
				if (calEnd.getTimeInMillis() <= System.currentTimeMillis()) {
					calEnd.add(Calendar.DAY_OF_WEEK, 1);
					if (calEnd.getTimeInMillis() >= calStart.getTimeInMillis()) {
						endInPast = true;
						Log.d("Manager", "End in Past");
					}
				}
				// start alarm
				Intent intent = new Intent(context, StartAlarmReceiver.class);
				intent.putExtra("id", id);
				intent.putExtra("wifiMode", actual.getWifiMode());
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
				// Start and end share the request code but target different receiver classes, so
				// they stay separate alarms.
				pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Fires every day from the first trigger. Weekdays are not filtered here.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calStart.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
				Log.d("Manager", id + "added! Starting at " + actual.getStartHour() + ":" + actual.getStartMin());

				// enable wifi right away if the range is already running today
				Calendar calToday = Calendar.getInstance();

				// The range counts as running only if today's start has passed, its end has not,
				// and today's Calendar.DAY_OF_WEEK value is in the range's day list.
				if (startInPast && !endInPast && actual.getDays().contains(calToday.get(Calendar.DAY_OF_WEEK))) {
					MyWifiManager wifi = new MyWifiManager(context);
					wifi.setWifiEnabled(true);

					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

					// Both notification preferences default to false when unset.
					boolean pushStart = pref.getBoolean("prefPushStart", false);
					boolean vibrateStart = pref.getBoolean("prefVibrateStart", false);
					MyNotificationManager notificationManager = new MyNotificationManager(context);
					if (pushStart)
						notificationManager.sendPush(Save.data.getTimeRangeById(id), true);
					if (vibrateStart)
						notificationManager.sendVibrate();
				} else {
					Log.d("Manager", "ID: " + id + " soll an " + actual.getDays() + " starten. Heute ist jedoch " + calToday.get(Calendar.DAY_OF_WEEK));
				}

				// start end alarm
				Intent intentEnd = new Intent(context, EndAlarmReceiver.class);
				intentEnd.putExtra("id", id);
				intentEnd.putExtra("wifiMode", actual.getWifiMode());
				pendingIntent = PendingIntent.getBroadcast(context, id, intentEnd, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
				Log.d("Manager", "Ending at " + actual.getEndHour() + ":" + actual.getEndMin());

			}
		}
	}

	/**
	 * The id is removed from the saved active ids even when no alarm exists for it.
	 */
	public void cancelAlarm(int id) {

		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// remove Id
		Save.load(context);
		Save.data.removeActiveAlarmId(id);

		// kill start alarm
		Intent intent = new Intent(context, StartAlarmReceiver.class);
		// Extras are ignored when PendingIntents are matched, so a bare Intent finds the alarm.
		// FLAG_NO_CREATE returns null when none exists, and then nothing is cancelled.
		pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			// Cancelling the PendingIntent itself makes a later checkIfRunning return false for
			// this id.
			pendingIntent.cancel();
			Log.d("ID", id + "Starter killed");
		}

		// kill end alarm
		Intent intentEnd = new Intent(context, EndAlarmReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(context, id, intentEnd, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			Log.d("ID", id + "End killed");
		}

		// Saving persists the id removal made above.
		Save.save(context);
	}

	public boolean checkIfRunning(int id) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// check if already running
		Intent intent = new Intent(context, StartAlarmReceiver.class);
		// Only the start alarm is checked, and an end alarm by itself does not count as running.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE) != null;
	}

}

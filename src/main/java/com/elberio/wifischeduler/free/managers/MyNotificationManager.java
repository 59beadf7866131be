/*
 * Builds and posts notifications that open MainActivity when tapped: one saying wifi was activated
 * or deactivated for a time range, and one warning with a count of remaining days. A separate
 * method vibrates for 500 ms. Both notifications are posted with id 1, so each replaces whichever
 * of them was shown before.
 */
package com.elberio.wifischeduler.free.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;

import com.elberio.wifischeduler.free.MainActivity;
import com.elberio.wifischeduler.free.R;
import com.elberio.wifischeduler.free.misc.TimeFormatter;
import com.elberio.wifischeduler.free.models.TimeRange;

public class MyNotificationManager {
	private Context context;

	public MyNotificationManager(Context context) {
		this.context = context;
	}

	public void sendPush(TimeRange timeRange, boolean start) {
		Intent i = new Intent(context, MainActivity.class);
		// Request code 0 and FLAG_UPDATE_CURRENT make both notification methods reuse the same
		// PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		// The second setDefaults call overrides DEFAULT_ALL, so the notification gets default
		// sound and lights but no default vibration.
		mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.wifi_icon)
				.setContentTitle(context.getResources().getString(R.string.app_name)).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentIntent(pIntent)
				.setContentInfo("Info");

		TimeFormatter formatter = new TimeFormatter(context);

		// An unnamed range is labelled by its formatted times, e.g. "08:00 - 12:00: " followed by
		// the wifi and activated or deactivated strings.
		if (timeRange.getName().equals("")) {

			mBuilder.setTicker(start ? formatter.getFormattedTime(timeRange.getStartTime(), timeRange.getEndTime()).toString() + ": " + context.getResources().getString(R.string.wifi)
					+ context.getResources().getString(R.string.activated) : formatter.getFormattedTime(timeRange.getStartTime(), timeRange.getEndTime()).toString() + ": "
					+ context.getResources().getString(R.string.wifi) + context.getResources().getString(R.string.deactivated));
			mBuilder.setContentText(start ? formatter.getFormattedTime(timeRange.getStartTime(), timeRange.getEndTime()).toString() + ": " + context.getResources().getString(R.string.wifi)
					+ context.getResources().getString(R.string.activated) : formatter.getFormattedTime(timeRange.getStartTime(), timeRange.getEndTime()).toString() + ": "
					+ context.getResources().getString(R.string.wifi) + context.getResources().getString(R.string.deactivated));
		} else {
			// A named range is quoted in the activated text, like "\"Work\": ", but unquoted in
			// the deactivated text.
			mBuilder.setTicker(start ? "\"" + timeRange.getName().toString() + "\": " + context.getResources().getString(R.string.wifi) + context.getResources().getString(R.string.activated)
					: timeRange.getName().toString() + ": " + context.getResources().getString(R.string.wifi) + context.getResources().getString(R.string.deactivated));
			mBuilder.setContentText(start ? "\"" + timeRange.getName().toString() + "\": " + context.getResources().getString(R.string.wifi) + context.getResources().getString(R.string.activated)
					: timeRange.getName().toString() + ": " + context.getResources().getString(R.string.wifi) + context.getResources().getString(R.string.deactivated));
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id of 1 means a new notification replaces the previous one instead of stacking.
		notificationManager.notify(1, mBuilder.build());
	}

	public void sendVibrate() {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}

	public void sendPushWarning(int days) {
		Intent i = new Intent(context, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.wifi_icon)
				.setContentTitle(context.getResources().getString(R.string.app_name)).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentIntent(pIntent)
				.setContentInfo("Info");

		// The number is joined directly to the remaining_days string with no separator, e.g. 3
		// gives "3" followed by that string's text.
		mBuilder.setTicker(days + context.getResources().getString(R.string.remaining_days));
		mBuilder.setContentText(days + context.getResources().getString(R.string.remaining_days));

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, mBuilder.build());
	}
}

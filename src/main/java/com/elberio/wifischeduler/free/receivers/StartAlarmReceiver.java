/*
 * Handles an alarm broadcast for a time range. It reloads saved data, finds the range by the
 * intent's id and switches WiFi on at a start or off at an end. It does nothing when the range is
 * missing, is not set for today, or has a mode that covers only the other edge. After switching,
 * it may post a notification and vibrate, each gated by its own start or end preference that
 * defaults to false.
 */
package com.elberio.wifischeduler.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elberio.wifischeduler.free.Save;
import com.elberio.wifischeduler.free.managers.MyNotificationManager;
import com.elberio.wifischeduler.free.managers.MyWifiManager;
import com.elberio.wifischeduler.free.models.TimeRange;

import java.util.Calendar;

public class StartAlarmReceiver extends BroadcastReceiver {
	// EndAlarmReceiver does the same for the end of a range
	protected boolean start = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("id", -1);
		TimeRange.WifiMode wifiMode = (TimeRange.WifiMode) intent.getSerializableExtra("wifiMode");
		// Reloads saved data before the lookup so the range and its days match what was last
		// saved.
		Save.load(context);
		TimeRange range = Save.data.getTimeRangeById(id);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		Log.d("Receiver", "ID: " + id + " start: " + start + " mode: " + wifiMode + " today: " + today);

		// Example: a start alarm for a range in mode off returns here, and so does an end alarm
		// for mode on; onOff passes at both edges.
		if (range == null || !range.getDays().contains(today)
				|| wifiMode == (start ? TimeRange.WifiMode.off : TimeRange.WifiMode.on))
			return;

		new MyWifiManager(context).setWifiEnabled(start);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		MyNotificationManager notificationManager = new MyNotificationManager(context);
		// The key follows the edge, so push at start and push at end are separate settings.
		if (pref.getBoolean(start ? "prefPushStart" : "prefPushEnd", false))
			notificationManager.sendPush(range, start);
		if (pref.getBoolean(start ? "prefVibrateStart" : "prefVibrateEnd", false))
			notificationManager.sendVibrate();
	}
}

/*
 * Turns Calendar times into clock text. The "pref24h" preference, default true, picks 24-hour
 * "HH:mm" in German locale or 12-hour "hh:mm aa" in US locale, so 14:05 prints as "14:05" or
 * "02:05 PM". A range prints as two times joined by " - ".
 */
package com.elberio.wifischeduler.free.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {

	private Context context;

	public TimeFormatter(Context context) {
		this.context = context;
	}

	private String formatTime(Calendar time) {
		String str = "";
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			boolean mode_24h = pref.getBoolean("pref24h", true);

			if (mode_24h) {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.GERMANY);
				str = df.format(time.getTime());
			} else {
				SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);
				str = df.format(time.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading the preference or formatting falls back to the 12-hour
			// US format.
			SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);
			str = df.format(time.getTime());
		}
		return str;
	}

	public String getFormattedTime(Calendar calStart, Calendar calEnd) {
		return formatTime(calStart) + " - " + formatTime(calEnd);
	}

	public String getFormattedTime(Calendar time) {
		return formatTime(time);
	}
}

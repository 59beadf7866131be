/*
 * Serializable model of one schedule entry: start and end hour and minute, weekday numbers, id,
 * name and wifi mode. The constructor also builds start and end Calendars from the hour and minute
 * values, for callers that format them.
 */
package com.elberio.wifischeduler.free.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeRange implements Serializable {
	public enum WifiMode {
		on, off, onOff
	};

	private static final long serialVersionUID = 1L;
	private Calendar calStart;
	private Calendar calEnd;
	private int startHour;
	private int startMin;
	private int endHour;
	private int endMin;
	private int id;
	/**
	 * Holds Calendar.DAY_OF_WEEK values, which MyAlarmManager compares against today's weekday.
	 */
	private ArrayList<Integer> days;
	private String name;
	private WifiMode wifiMode;

	public TimeRange(int startHour, int startMin, int endHour, int endMin, ArrayList<Integer> days, int id, String name, WifiMode wifiMode) {
		this.startHour = startHour;
		this.startMin = startMin;
		this.endHour = endHour;
		this.endMin = endMin;
		this.id = id;
		// The list is stored by reference, so later changes by the caller show up here.
		this.days = days;
		this.name = name;

		// Each Calendar keeps the construction date and seconds, and only its hour and minute
		// reflect the range.
		calStart = Calendar.getInstance();
		calStart.set(Calendar.HOUR_OF_DAY, startHour);
		calStart.set(Calendar.MINUTE, startMin);
		calEnd = Calendar.getInstance();
		calEnd.set(Calendar.HOUR_OF_DAY, endHour);
		calEnd.set(Calendar.MINUTE, endMin);
		Log.d("TimeRange", "Days " + this.days);

		this.wifiMode = wifiMode;
	}

	public WifiMode getWifiMode() {
		return wifiMode;
	}

	/**
	 * Returns the stored Calendar itself, so changing it changes this range.
	 */
	public Calendar getStartTime() {
		return calStart;
	}

	public Calendar getEndTime() {
		return calEnd;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<Integer> getDays() {
		return days;
	}

	public String getName() {
		return name;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMin() {
		return endMin;
	}
}

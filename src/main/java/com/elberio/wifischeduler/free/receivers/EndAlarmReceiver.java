/*
 * Runs the start receiver's checks for a range's end, switching WiFi off.
 */
package com.elberio.wifischeduler.free.receivers;

public class EndAlarmReceiver extends StartAlarmReceiver {

	public EndAlarmReceiver() {
		start = false;
	}
}

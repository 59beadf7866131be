/*
 * Wraps the system WifiManager, taken from the application context, logging each requested state
 * and offering a toggle based on the current state.
 */
package com.elberio.wifischeduler.free.managers;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

public class MyWifiManager {
	private WifiManager wifiManager;

	public MyWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void setWifiEnabled(boolean enabled) {
		Log.d("Wifi", "enabled: " + enabled);
		wifiManager.setWifiEnabled(enabled);
	}

	public void toggle() {
		// The target comes from the state read now: if WiFi reports enabled, setWifiEnabled(false)
		// is requested, and the other way round.
		setWifiEnabled(!wifiManager.isWifiEnabled());
	}
}

/*
 * Checks WiFi switching end to end. Toggling a row sets a start and an end alarm and, when the
 * range covers now, turns WiFi on at once. Firing those alarms runs the receivers, which switch
 * WiFi and notify as the preferences ask. Direct broadcasts confirm the receivers ignore a wrong
 * edge, another day or an unknown id. The menu item flips WiFi. WiFi, alarm and notification state
 * are read from the application's system services and their shadows.
 */
package com.elberio.wifischeduler.free;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elberio.wifischeduler.free.models.TimeRange;
import com.elberio.wifischeduler.free.receivers.EndAlarmReceiver;
import com.elberio.wifischeduler.free.receivers.StartAlarmReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiSwitchingTest extends AppTest {
    /**
     * Calendar's DAY_OF_WEEK values run from Sunday 1 to Saturday 7, so a range on all of them is
     * due any day.
     */
    private static final Integer[] ALL_DAYS = {1, 2, 3, 4, 5, 6, 7};

    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    /**
     * Fires only alarms whose PendingIntent targets the given receiver, matched by the saved
     * intent's component class name, then drains the looper so the broadcast is handled.
     */
    private void fire(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                alarms.fireAlarm(alarm);
        }
        idle();
    }

    /**
     * Skips the alarms and hands the extras the receivers read, id and wifiMode, straight to one
     * receiver.
     */
    private void send(Class<?> receiver, int id, TimeRange.WifiMode mode) {
        app.sendBroadcast(new Intent(app, receiver).putExtra("id", id).putExtra("wifiMode", mode));
        idle();
    }

    private String lastNotification() {
        // Returns the EXTRA_TEXT of the first notification the shadow lists; it throws when none
        // was posted.
        return notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void checkingAnItemSetsBothAlarmsAndSwitchesWifiOnWhileRunning() {
        // 00:00 to 23:59 on every day, so the range covers the current time whenever the test
        // runs.
        int id = saveRange(0, 23, 59, TimeRange.WifiMode.onOff, ALL_DAYS);
        start();
        // WiFi starts off so that the toggle's immediate switch-on can be seen.
        wifi.setWifiEnabled(false);

        View item = item(0);
        item.findViewById(R.id.switch_toggle).performClick();
        // Two alarms for one range: one for its start and one for its end.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(wifi.isWifiEnabled());
        Save.load(app);
        assertEquals(Collections.singletonList(id), Save.data.getActiveAlarmIds());
        TextView toggleText = (TextView) item.findViewById(R.id.text_toggle);
        assertEquals("ON", toggleText.getText().toString());
        int teal = app.getResources().getColor(R.color.myTeal);
        assertEquals(teal, toggleText.getCurrentTextColor());
        assertEquals(teal, ((TextView) item.findViewById(R.id.day_mo)).getCurrentTextColor());

        // Clicking switch_button turns the row off again, cancelling both alarms and dropping its
        // active id.
        item.findViewById(R.id.switch_button).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals("OFF", toggleText.getText().toString());
        assertFalse(teal == toggleText.getCurrentTextColor());
        Save.load(app);
        assertTrue(Save.data.getActiveAlarmIds().isEmpty());
    }

    @Test
    public void firedAlarmsSwitchWifiAndNotifyAsThePreferencesAsk() {
        // Vibration is asked for only at start; prefVibrateEnd is left unset and so reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefPushStart", true)
                .putBoolean("prefVibrateStart", true).putBoolean("prefPushEnd", true).apply();
        saveRange(0, 23, 59, TimeRange.WifiMode.onOff, ALL_DAYS);
        start();
        item(0).findViewById(R.id.switch_toggle).performClick();
        wifi.setWifiEnabled(false);
        // Resets WiFi and clears notifications so the checks see only what the fired alarms cause.
        notificationManager.cancelAll();

        fire(StartAlarmReceiver.class);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("\"Work\": WiFi activated", lastNotification());
        // The start vibration lasts 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        fire(EndAlarmReceiver.class);
        assertFalse(wifi.isWifiEnabled());
        // The start text quotes the name and the end text does not.
        assertEquals("Work: WiFi deactivated", lastNotification());
    }

    @Test
    public void receiversFollowModeDayDeletedRangeAndPreferences() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // No activity is started here; the receivers load saved data on their own.
        int on = saveRange(7, 7, 0, TimeRange.WifiMode.on, today);
        int off = saveRange(22, 22, 0, TimeRange.WifiMode.off, today);
        // today % 7 + 1 is tomorrow in Calendar numbering, wrapping Saturday 7 to Sunday 1.
        int otherDay = saveRange(7, 22, 0, TimeRange.WifiMode.onOff, today % 7 + 1);

        wifi.setWifiEnabled(true);
        // An end alarm for an on-only range is ignored, so WiFi stays on.
        send(EndAlarmReceiver.class, on, TimeRange.WifiMode.on);
        assertTrue(wifi.isWifiEnabled());
        // This range is not set for today, so nothing changes.
        send(EndAlarmReceiver.class, otherDay, TimeRange.WifiMode.onOff);
        assertTrue(wifi.isWifiEnabled());
        // Expects 99 to be none of the three ids just saved, so the lookup finds no range and the
        // receiver returns.
        send(EndAlarmReceiver.class, 99, TimeRange.WifiMode.onOff);
        assertTrue(wifi.isWifiEnabled());
        // Mode off acts at the end edge and turns WiFi off.
        send(EndAlarmReceiver.class, off, TimeRange.WifiMode.off);
        assertFalse(wifi.isWifiEnabled());
        // A start alarm for an off-only range is ignored.
        send(StartAlarmReceiver.class, off, TimeRange.WifiMode.off);
        assertFalse(wifi.isWifiEnabled());

        // switched, but the preferences ask for no notification and no vibration
        send(StartAlarmReceiver.class, on, TimeRange.WifiMode.on);
        assertTrue(wifi.isWifiEnabled());
        // No prefPush or prefVibrate key was set in this test, so both read false.
        assertEquals(0, notifications.getAllNotifications().size());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void menuWifiItemTogglesWifi() {
        start();
        wifi.setWifiEnabled(true);
        // Each click reads the current state and asks for the opposite.
        shadowOf(activity).clickMenuItem(R.id.menu_wifi_toggle);
        assertFalse(wifi.isWifiEnabled());
        shadowOf(activity).clickMenuItem(R.id.menu_wifi_toggle);
        assertTrue(wifi.isWifiEnabled());
    }
}

/*
 * Drives the schedule list as a user would. The tests add ranges through the add dialog and its
 * time pickers, edit a row, toggle rows, scroll and swipe. They then compare the rows with what
 * Save persisted and with the alarms AlarmManager holds. Helpers open the add dialog from the
 * floating button, set a time through the TimePickerDialog that a start or end button opens, press
 * OK, and send a horizontal drag across a row. Each helper drains the main looper so dialogs,
 * adapter updates and saved data settle before the checks.
 */
package com.elberio.wifischeduler.free;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.elberio.wifischeduler.free.models.TimeRange;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleListTest extends AppTest {

    /**
     * Returns the latest dialog shown, so this relies on the button click showing the add dialog
     * before it returns.
     */
    private Dialog openAdd() {
        activity.findViewById(R.id.floating_action_button).performClick();
        return latestDialog();
    }

    private void pickTime(Dialog config, int button, int hour, int minute) {
        config.findViewById(button).performClick();
        // The start or end button opens its own TimePickerDialog, which is now the latest dialog
        // instead of the config dialog.
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void ok(Dialog config) {
        ((AlertDialog) config).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void swipe(RecyclerView list, View item) {
        long t = SystemClock.uptimeMillis();
        // Aims at the row's vertical centre so the gesture lands on this item.
        float y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves from x 110 to 1010 in steps of 100, ten events at 11 to 101 ms of event time, so
        // the drag crosses most of the 1080-pixel-wide list.
        for (int x = 110; x <= 1010; x += 100)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // Lifts at the far end 110 ms after the down, then lets two seconds of looper time pass so
        // the swipe-away and removal can finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1010, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void addSavesTheNewRangeAndTheListShowsIt() {
        start();
        Dialog config = openAdd();
        ((Spinner) config.findViewById(R.id.spinner_mode)).setSelection(2);
        idle();
        pickTime(config, R.id.button_start, 7, 0);
        pickTime(config, R.id.button_end, 22, 0);
        // checkBox_mo is day 2, Monday in Calendar's numbering, as the saved days check confirms.
        config.findViewById(R.id.checkBox_mo).performClick();
        ((EditText) config.findViewById(R.id.edit_name)).setText("Work");
        ok(config);

        View item = item(0);
        // The default locale uses 12-hour times, so 7:00 and 22:00 show as 07:00 AM and 10:00 PM.
        assertEquals("07:00 AM - 10:00 PM", text(item, R.id.firstLine));
        assertEquals("\"Work\"", text(item, R.id.secondLine));
        assertEquals("Turns WiFi on and off", text(item, R.id.forthLine));
        Save.load(app);
        TimeRange saved = Save.data.getTimeRanges().get(0);
        assertEquals(TimeRange.WifiMode.onOff, saved.getWifiMode());
        assertEquals(22, saved.getEndHour());
        assertEquals(Collections.singletonList(2), saved.getDays());

        // after a rotation the restored list takes the next range
        controller.recreate();
        // recreate builds a new activity instance, so the field must be refreshed before views are
        // looked up.
        activity = controller.get();
        config = openAdd();
        pickTime(config, R.id.button_start, 8, 0);
        pickTime(config, R.id.button_end, 9, 0);
        ok(config);
        // Two rows: the one restored after recreation plus the newly added one.
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void okWithNoTimeAddsNothing() {
        start();
        // With neither start nor end picked, OK adds no row and saves no range.
        ok(openAdd());
        assertEquals(0, list().getAdapter().getItemCount());
        Save.load(app);
        assertTrue(Save.data.getTimeRanges().isEmpty());
    }

    @Test
    public void editSavesUnderTheSameIdAndShowsTheItemInactive() {
        int id = saveRange(7, 22, 0, TimeRange.WifiMode.onOff, 2);
        start();
        // Switches the row on, which schedules alarms, before opening the editor; after the edit
        // the row shows OFF with no alarms, so saving an edit leaves the range inactive.
        item(0).findViewById(R.id.switch_toggle).performClick();
        item(0).performClick();

        Dialog config = latestDialog();
        // The name field is reached through the dialog's decor view because text() takes a View.
        assertEquals("Work", text(config.getWindow().getDecorView(), R.id.edit_name));
        assertEquals(2, ((Spinner) config.findViewById(R.id.spinner_mode)).getSelectedItemPosition());
        assertTrue(((CheckedTextView) config.findViewById(R.id.checkBox_mo)).isChecked());
        ((EditText) config.findViewById(R.id.edit_name)).setText("Home");
        ok(config);

        View item = item(0);
        assertEquals("\"Home\"", text(item, R.id.secondLine));
        assertEquals("OFF", text(item, R.id.text_toggle));
        // Zero alarms: those set by the toggle above are gone after the edit.
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        Save.load(app);
        assertEquals("Home", Save.data.getTimeRangeById(id).getName());
        assertEquals(1, Save.data.getTimeRanges().size());
        assertTrue(Save.data.getActiveAlarmIds().isEmpty());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnRangesState() {
        // Thirty identical ranges, so the only difference between rows is that the second one is
        // active.
        for (int i = 0; i < 30; i++)
            saveRange(8, 9, 0, TimeRange.WifiMode.onOff, 3);
        start();
        // Only the row at position 1 becomes active.
        item(1).findViewById(R.id.switch_toggle).performClick();

        list().scrollToPosition(29);
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals("OFF", text(list.getChildAt(i), R.id.text_toggle));
        list.scrollToPosition(0);
        assertEquals("ON", text(item(1), R.id.text_toggle));
        Save.load(app);
        // Exactly one active id, the second range's, with its start and end alarms.
        assertEquals(Collections.singletonList(Save.data.getTimeRanges().get(1).getId()), Save.data.getActiveAlarmIds());
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void swipeDeletesAndUndoPutsTheItemBack() {
        int first = saveRange(7, 22, 0, TimeRange.WifiMode.onOff, 2);
        saveRange(8, 9, 0, TimeRange.WifiMode.onOff, 3);
        start();
        // Activates the first row so the swipe covers cancelling its alarms and restoring them
        // later.
        item(0).findViewById(R.id.switch_toggle).performClick();

        RecyclerView list = list();
        swipe(list, item(0));
        assertEquals(1, list().getAdapter().getItemCount());
        // Removing the active row leaves no alarms, because the other range was never switched on.
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        Save.load(app);
        // The deletion is already saved while the undo snackbar is still showing.
        assertEquals(1, Save.data.getTimeRanges().size());
        // The snackbar names the removed row by its time range followed by removed.
        assertEquals("07:00 AM - 10:00 PM removed", text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // Position 0 now holds the second range, which was never switched on.
        assertEquals("OFF", text(item(0), R.id.text_toggle));

        // The snackbar's action is the undo that puts the row back.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("07:00 AM - 10:00 PM", text(item(0), R.id.firstLine));
        Save.load(app);
        // The restored range keeps its id and its place at the top.
        assertEquals(first, Save.data.getTimeRanges().get(0).getId());
        // it comes back active, with its alarms, and the other range stays off
        assertEquals(Collections.singletonList(first), Save.data.getActiveAlarmIds());
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals("ON", text(item(0), R.id.text_toggle));
        assertEquals("OFF", text(item(1), R.id.text_toggle));
    }
}

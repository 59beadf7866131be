/*
 * Builds the add/edit dialog for a scheduled Wi-Fi time range. The one-argument constructor
 * inflates the layout, finds the views and wires the listeners; the two-argument constructor runs
 * it first and then copies an existing TimeRange into the widgets. Clicks on the time buttons open
 * TimePickerDialogs that write startTime or endTime. The spinner listener sets wifiMode and
 * switches between one time button and two, while the weekday checks keep the days list in step.
 * The caller adds its own buttons, shows the builder and reads the results back through the
 * getters once the user confirms.
 */
package com.elberio.wifischeduler.free;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elberio.wifischeduler.free.models.TimeRange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ConfigDialog extends AlertDialog.Builder implements View.OnClickListener {

    /**
     * Both stay null until a time is picked or copied from a TimeRange, and MainActivity.addItem
     * only saves when both are non-null. In on or off mode they end up holding the same hour and
     * minute.
     */
    private Calendar startTime, endTime;
    /**
     * Set by the spinner listener from the selected position, or copied from the TimeRange being
     * edited.
     */
    private TimeRange.WifiMode wifiMode;
    private TimeRange timeRange;
    private View view;
    /**
     * Only assigned when editing; getName reads the text field instead, so callers receive
     * whatever the user typed.
     */
    private String name;

    /**
     * Holds Calendar day-of-week constants (SUNDAY = 1 through SATURDAY = 7) for the checked
     * boxes; the check listeners keep each day in it at most once.
     */
    private ArrayList<Integer> days;

    /**
     * layoutButtons holds the separate start and end buttons used in onOff mode, and
     * layoutSingleButton holds buttonStartOrEnd used for on or off; the spinner listener shows one
     * and hides the other.
     */
    private LinearLayout layoutButtons, layoutSingleButton;
    private AppCompatButton buttonStart, buttonEnd, buttonStartOrEnd;
    private AppCompatSpinner wifiSpinner;
    private AppCompatCheckedTextView
            checkMo,
            checkDi,
            checkMi,
            checkDo,
            checkFr,
            checkSa,
            checkSo;

    private AppCompatEditText editName;
    /**
     * Chosen once in the constructor from the 24-hour preference and used for every button label.
     */
    private final SimpleDateFormat fmt;

    /**
     * Also passed to each TimePickerDialog, so the picker uses the same clock style as the labels.
     */
    private boolean mode_24h;

    public ConfigDialog(Context context, TimeRange timeRange) {
        // Must run first, because it creates fmt and looks up all the views that the code below
        // writes into.
        this(context);
        this.timeRange = timeRange;

        // A null TimeRange leaves the dialog in its blank add state.
        if (this.timeRange != null) {
            buttonStart.setText(fmt.format(this.timeRange.getStartTime().getTime()));
            buttonEnd.setText(fmt.format(this.timeRange.getEndTime().getTime()));
            // The Calendars are kept as returned by the TimeRange; a later pick assigns a new
            // Calendar to the field rather than editing this one.
            startTime = this.timeRange.getStartTime();
            endTime = this.timeRange.getEndTime();

            name = this.timeRange.getName();
            editName.setText(name);

            wifiMode = timeRange.getWifiMode();
            // Positions follow the same order as the spinner listener: 0 is on, 1 is off, anything
            // else is onOff. The listener registered in the base constructor then applies the
            // matching button layout and labels.
            if (wifiMode.equals(TimeRange.WifiMode.on)) {
                wifiSpinner.setSelection(0);
            } else if (wifiMode.equals(TimeRange.WifiMode.off)) {
                wifiSpinner.setSelection(1);
            } else {
                wifiSpinner.setSelection(2);
            }

            // days now refers to the list returned by the TimeRange, and the check listeners add
            // to and remove from that same list.
            days = timeRange.getDays();
            if (days.contains(Calendar.SUNDAY))
                checkSo.setChecked(true);
            if (days.contains(Calendar.MONDAY))
                checkMo.setChecked(true);
            if (days.contains(Calendar.TUESDAY))
                checkDi.setChecked(true);
            if (days.contains(Calendar.WEDNESDAY))
                checkMi.setChecked(true);
            if (days.contains(Calendar.THURSDAY))
                checkDo.setChecked(true);
            if (days.contains(Calendar.FRIDAY))
                checkFr.setChecked(true);
            if (days.contains(Calendar.SATURDAY))
                checkSa.setChecked(true);
        }
    }

    public ConfigDialog(Context context) {
        super(context, R.style.StyledDialog);
        this.setTitle("Settings");
        FrameLayout frameView = new FrameLayout(context);
        // Reads the preference through the static MainActivity.context, so MainActivity must have
        // set that field before any dialog is built. A missing preference counts as 24-hour.
        mode_24h = PreferenceManager.getDefaultSharedPreferences(MainActivity.context).getBoolean("pref24h", true);
        // Example: 14:05 shows as "14:05" in 24-hour mode and as "02:05 PM" otherwise.
        fmt = mode_24h ? new SimpleDateFormat("HH:mm", Locale.GERMANY) : new SimpleDateFormat("hh:mm aa", Locale.US);
        this.setView(frameView);
        // Inflating with frameView as root attaches the layout to it and returns the frame, so the
        // findViewById calls below search the whole dialog layout.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_config, frameView);

        layoutButtons = ((LinearLayout) view.findViewById(R.id.layout_buttons));
        layoutSingleButton = ((LinearLayout) view.findViewById(R.id.layout_single_button));

        buttonStart = ((AppCompatButton) view.findViewById(R.id.button_start));
        buttonEnd = ((AppCompatButton) view.findViewById(R.id.button_end));
        buttonStartOrEnd = ((AppCompatButton) view.findViewById(R.id.button_start_or_end));
        wifiSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_mode);
        checkMo = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_mo);
        checkDi = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_di);
        checkMi = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_mi);
        checkDo = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_do);
        checkFr = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_fr);
        checkSa = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_sa);
        checkSo = (AppCompatCheckedTextView) view.findViewById(R.id.checkBox_so);
        editName = (AppCompatEditText) view.findViewById(R.id.edit_name);

        buttonStart.setTextColor(context.getResources().getColor(R.color.myTeal));
        buttonEnd.setTextColor(context.getResources().getColor(R.color.myTeal));
        buttonStartOrEnd.setTextColor(context.getResources().getColor(R.color.myTeal));

        buttonStart.setOnClickListener(this);
        buttonEnd.setOnClickListener(this);
        buttonStartOrEnd.setOnClickListener(this);
        // No time is chosen yet, so the time getters return null until a picker sets one.
        startTime = null;
        endTime = null;

        // Starts empty for a new range; the edit constructor replaces it with the TimeRange's
        // list.
        days = new ArrayList<>();

        // Every weekday box follows the same pattern. The listener toggles the view, then adds the
        // box's Calendar constant if it is now checked and absent, or removes it if it is now
        // unchecked.
        checkSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                // toggle runs before isChecked, so this test reads the state the click just
                // produced.
                if (checkSo.isChecked()) {
                    if (!days.contains(Calendar.SUNDAY)) {
                        days.add(Calendar.SUNDAY);
                    }
                } else {
                    // remove is given the index from indexOf because passing the int constant
                    // directly would pick remove(int index). With days [1, 2], removing MONDAY (2)
                    // directly would address index 2 and throw, while indexOf(2) gives 1 and
                    // removes the right element.
                    if (days.contains(Calendar.SUNDAY))
                        days.remove(days.indexOf(Calendar.SUNDAY));
                }
            }
        });
        checkMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                if (checkMo.isChecked()) {
                    if (!days.contains(Calendar.MONDAY)) {
                        days.add(Calendar.MONDAY);
                    }
                } else {
                    if (days.contains(Calendar.MONDAY))
                        days.remove(days.indexOf(Calendar.MONDAY));
                }
                Log.d("asd", days.toString());
            }
        });
        // checkDi is tied to Calendar.TUESDAY, checkMi to WEDNESDAY and checkDo to THURSDAY,
        // matching the edit constructor.
        checkDi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                if (checkDi.isChecked()) {
                    if (!days.contains(Calendar.TUESDAY)) {
                        days.add(Calendar.TUESDAY);
                    }
                } else {
                    if (days.contains(Calendar.TUESDAY))
                        days.remove(days.indexOf(Calendar.TUESDAY));
                }
            }
        });
        checkMi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                if (checkMi.isChecked()) {
                    if (!days.contains(Calendar.WEDNESDAY)) {
                        days.add(Calendar.WEDNESDAY);
                    }
                } else {
                    if (days.contains(Calendar.WEDNESDAY))
                        days.remove(days.indexOf(Calendar.WEDNESDAY));
                }
            }
        });
        checkDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                if (checkDo.isChecked()) {
                    if (!days.contains(Calendar.THURSDAY)) {
                        days.add(Calendar.THURSDAY);
                    }
                } else {
                    if (days.contains(Calendar.THURSDAY))
                        days.remove(days.indexOf(Calendar.THURSDAY));
                }
            }
        });
        checkFr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                if (checkFr.isChecked()) {
                    if (!days.contains(Calendar.FRIDAY)) {
                        days.add(Calendar.FRIDAY);
                    }
                } else {
                    if (days.contains(Calendar.FRIDAY))
                        days.remove(days.indexOf(Calendar.FRIDAY));
                }
            }
        });
        checkSa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatCheckedTextView) view).toggle();
                if (checkSa.isChecked()) {
                    if (!days.contains(Calendar.SATURDAY)) {
                        days.add(Calendar.SATURDAY);
                    }
                } else {
                    if (days.contains(Calendar.SATURDAY))
                        days.remove(days.indexOf(Calendar.SATURDAY));
                }
            }
        });

        // Spinner entries come from the wifiModes array; their order must match the position
        // mapping in the listener below and in the edit constructor.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.wifiModes, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wifiSpinner.setAdapter(adapter);
        // Position 0, on, is the starting choice for a new range.
        wifiSpinner.setSelection(0);
        wifiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 selects on and labels the single button with startTime, and position
                // 1 selects off and labels it with endTime. Any other position selects onOff and
                // shows both buttons. INVISIBLE keeps the hidden layout's space, so the dialog
                // does not change size when switching.
                if (position == 0) {
                    wifiMode = TimeRange.WifiMode.on;
                    layoutButtons.setVisibility(View.INVISIBLE);
                    layoutSingleButton.setVisibility(View.VISIBLE);
                    // The label is only refreshed when a time exists; otherwise the button keeps
                    // its current text.
                    if (startTime != null) {
                        buttonStartOrEnd.setText(fmt.format(startTime.getTime()));
                    }
                } else if (position == 1) {
                    wifiMode = TimeRange.WifiMode.off;
                    layoutButtons.setVisibility(View.INVISIBLE);
                    layoutSingleButton.setVisibility(View.VISIBLE);
                    if (endTime != null) {
                        buttonStartOrEnd.setText(fmt.format(endTime.getTime()));
                    }
                } else {
                    wifiMode = TimeRange.WifiMode.onOff;
                    layoutButtons.setVisibility(View.VISIBLE);
                    layoutSingleButton.setVisibility(View.INVISIBLE);
                    if (startTime != null)
                        buttonStart.setText(fmt.format(startTime.getTime()));
                    if (endTime != null)
                        buttonEnd.setText(fmt.format(endTime.getTime()));
                }
            }

            // Leaves wifiMode at its last value.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns the mode last set by the spinner listener or the edit constructor, or null until one
     * of them has run.
     */
    public TimeRange.WifiMode getWifiMode() {
        return wifiMode;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    /**
     * Reads the text field at call time, so it returns the current input rather than the name
     * field.
     */
    public String getName() {
        return editName.getText().toString();
    }

    /**
     * Returns the field itself, so later check clicks change the list the caller holds.
     */
    public ArrayList<Integer> getDays() {
        Log.d("Config", days + "");
        return days;
    }

    @Override
    public void onClick(View view) {

        // buttonStart and buttonEnd each open a picker seeded with the existing time, or with the
        // current time when none is set yet.
        if (view == buttonStart) {
            int mHour, mMinute;
            if (startTime == null) {
                final Calendar c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);
            } else {
                mHour = startTime.get(Calendar.HOUR_OF_DAY);
                mMinute = startTime.get(Calendar.MINUTE);
            }

            TimePickerDialog pickerDialog = new TimePickerDialog(
                    this.getContext(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // A fresh Calendar carries today's date and the current seconds, and
                            // only its hour and minute are replaced, which are all MainActivity
                            // reads. For example, picking 7:30 gives a startTime of today at
                            // 07:30.
                            startTime = Calendar.getInstance();
                            startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            startTime.set(Calendar.MINUTE, minute);
                            buttonStart.setText(fmt.format(startTime.getTime()));
                        }
                    }, mHour, mMinute, mode_24h);
            pickerDialog.show();
        }
        if (view == buttonEnd) {
            int mHour, mMinute;
            if (endTime == null) {
                final Calendar c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);
            } else {
                mHour = endTime.get(Calendar.HOUR_OF_DAY);
                mMinute = endTime.get(Calendar.MINUTE);
            }

            TimePickerDialog pickerDialog = new TimePickerDialog(
                    this.getContext(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Same as for buttonStart, but writing endTime and the end button's
                            // label.
                            endTime = Calendar.getInstance();
                            endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            endTime.set(Calendar.MINUTE, minute);
                            buttonEnd.setText(fmt.format(endTime.getTime()));
                            Log.d("config", endTime.getTime().toString());
                        }
                    }, mHour, mMinute, mode_24h);
            pickerDialog.show();
        }
        // The single button edits the one time used in on or off mode. It relies on wifiMode
        // having been set by the spinner listener.
        if (view == buttonStartOrEnd) {
            int mHour, mMinute;
            if (wifiMode.equals(TimeRange.WifiMode.on)) {
                if (startTime == null) {
                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);
                } else {
                    mHour = startTime.get(Calendar.HOUR_OF_DAY);
                    mMinute = startTime.get(Calendar.MINUTE);
                }
                // Before the picker opens, end is pointed at the same Calendar as start, and start
                // at end in the other branch. If the picker is dismissed without a time, both
                // fields still agree: both null or both the earlier value.
                endTime = startTime;
            } else {
                if (endTime == null) {
                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);
                } else {
                    mHour = endTime.get(Calendar.HOUR_OF_DAY);
                    mMinute = endTime.get(Calendar.MINUTE);
                }
                startTime = endTime;
            }

            TimePickerDialog pickerDialog = new TimePickerDialog(
                    this.getContext(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Both fields get separate Calendars with the same hour and minute, so
                            // a range saved in on or off mode has equal start and end. For
                            // example, picking 22:00 in off mode sets both times to 22:00.
                            startTime = Calendar.getInstance();
                            endTime = Calendar.getInstance();
                            startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            startTime.set(Calendar.MINUTE, minute);
                            endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            endTime.set(Calendar.MINUTE, minute);
                            buttonStartOrEnd.setText(fmt.format(endTime.getTime()));
                        }
                    }, mHour, mMinute, mode_24h);
            pickerDialog.show();
        }
    }
}

/*
 * Binds each saved time range to a card that shows its time text, quoted name, Wi-Fi mode, weekday
 * letters and an on/off toggle. Flipping the toggle starts or cancels the range's alarm through
 * MyAlarmManager, updates the active-id list in Save.data and saves it. Tapping or long-pressing a
 * card opens ConfigDialog, and pressing OK there replaces the range under the same id, cancels its
 * alarm and unchecks the toggle. updateColor keeps the text colors in step with the toggle and the
 * selected days. The manager field is only created in onBindViewHolder, so the dialog and toggle
 * handlers rely on at least one bind having run.
 */
package com.elberio.wifischeduler.free.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.elberio.wifischeduler.free.ConfigDialog;
import com.elberio.wifischeduler.free.MainActivity;
import com.elberio.wifischeduler.free.R;
import com.elberio.wifischeduler.free.Save;
import com.elberio.wifischeduler.free.managers.MyAlarmManager;
import com.elberio.wifischeduler.free.misc.TimeFormatter;
import com.elberio.wifischeduler.free.models.TimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeRangeArrayAdapter extends RecyclerView.Adapter<TimeRangeArrayAdapter.MyViewHolder> {

    /**
     * Public because TimeRangeListFragment removes items from this list and inserts them back
     * directly.
     */
    public ArrayList<TimeRange> ranges;
    private Context context;
    private ConfigDialog dialog;
    private MyAlarmManager manager;
    /**
     * Set from the "pref24h" preference (default true) each time a TimeFrameHolder is built. It is
     * one field on the adapter, so the most recent read applies to all rows.
     */
    private boolean mode_24h;

    public TimeRangeArrayAdapter(Context c, ArrayList<TimeRange> items) {
        ranges = items;
        context = c;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mContainer;
        protected AppCompatCheckBox toggle;
        protected Button button;
        protected AppCompatTextView firstLine;
        protected AppCompatTextView dayMo;
        protected AppCompatTextView dayDi;
        protected AppCompatTextView dayMi;
        protected AppCompatTextView dayDo;
        protected AppCompatTextView dayFr;
        protected AppCompatTextView daySa;
        protected AppCompatTextView daySo;
        protected AppCompatTextView secondLine;
        protected AppCompatTextView forthLine;
        protected AppCompatTextView textToggle;
        /**
         * Self-reference passed to openDialog from the click handlers.
         */
        protected MyViewHolder holder;
        protected int firstLineStandardColor;
        protected int secondLineStandardColor;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TimeFrameHolder extends MyViewHolder
            implements View.OnLongClickListener, View.OnClickListener {

        public TimeFrameHolder(View itemView) {
            super(itemView);

            mContainer = (CardView) itemView.findViewById(R.id.container);
            mContainer.setOnLongClickListener(this);
            mContainer.setOnClickListener(this);

            toggle = (AppCompatCheckBox) mContainer.findViewById(R.id.switch_toggle);
            firstLine = (AppCompatTextView) mContainer.findViewById(R.id.firstLine);
            secondLine = (AppCompatTextView) mContainer.findViewById(R.id.secondLine);
            forthLine = (AppCompatTextView) mContainer.findViewById(R.id.forthLine);
            button = (Button) mContainer.findViewById(R.id.switch_button);
            textToggle = (AppCompatTextView) mContainer.findViewById(R.id.text_toggle);
            // The layout's original colors are captured here so updateColor can restore them when
            // the row is switched on.
            firstLineStandardColor = firstLine.getCurrentTextColor();
            secondLineStandardColor = secondLine.getCurrentTextColor();
            holder = this;

            dayMo = (AppCompatTextView) mContainer.findViewById(R.id.day_mo);
            dayDi = (AppCompatTextView) mContainer.findViewById(R.id.day_di);
            dayMi = (AppCompatTextView) mContainer.findViewById(R.id.day_mi);
            dayDo = (AppCompatTextView) mContainer.findViewById(R.id.day_do);
            dayFr = (AppCompatTextView) mContainer.findViewById(R.id.day_fr);
            daySa = (AppCompatTextView) mContainer.findViewById(R.id.day_sa);
            daySo = (AppCompatTextView) mContainer.findViewById(R.id.day_so);

            mode_24h = PreferenceManager
                    .getDefaultSharedPreferences(MainActivity.context)
                    .getBoolean("pref24h", true);

            // The separate button just clicks the checkbox, so it goes through the same check
            // listener as a direct tap.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle.performClick();
                }
            });
        }
        /**
         * Returning true consumes the long press, so the normal click handler does not also open a
         * second dialog.
         */
        @Override
        public boolean onLongClick(View view){
            openDialog(getAdapterPosition(), holder);
            return true;
        }
        @Override
        public void onClick(View view){
            openDialog(getAdapterPosition(), holder);
        }
    }

    /**
     * Reads the item from freshly loaded Save.data at the adapter position rather than from
     * ranges.
     */
    private void openDialog(final int position, final MyViewHolder holder) {
        Log.d("Adapter", "openDialog für " + position);
        Save.load(context);
        final TimeRange listItem = Save.data.getTimeRanges().get(position);
        dialog = new ConfigDialog(context, listItem);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Calendar startTime = dialog.getStartTime();
                Calendar endTime = dialog.getEndTime();
                ArrayList<Integer> days = dialog.getDays();
                String name = dialog.getName();
                TimeRange.WifiMode mode = dialog.getWifiMode();

                Log.d("Fragment", "" + days);
                // When either time is missing, the dialog closes and nothing is changed or saved.
                if (startTime == null || endTime == null)
                    return;

                Save.load(context);
                // The old alarm is cancelled before the range is replaced. The new TimeRange keeps
                // the same id, so alarm ids and active-id entries still match it.
                manager.cancelAlarm(listItem.getId());
                Save.data.editTimeRange(listItem.getId(), new TimeRange(
                        startTime.get(Calendar.HOUR_OF_DAY),
                        startTime.get(Calendar.MINUTE),
                        endTime.get(Calendar.HOUR_OF_DAY),
                        endTime.get(Calendar.MINUTE),
                        days,
                        listItem.getId(),
                        name,
                        mode));
                Save.save(context);
                // When the toggle was checked, this fires the listener set in onBindViewHolder.
                // That removes the id from the active list, cancels the alarm again and saves, so
                // an edited range always ends up switched off.
                holder.toggle.setChecked(false);
                // Points ranges at the list just saved, so the rebind at this position shows the
                // edited values.
                ranges = Save.data.getTimeRanges();
                notifyItemChanged(position);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dialog.show();
    }
    @Override
    public long getItemId(int position) {
        return ranges.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for the first row and 1 for the rest. onCreateViewHolder ignores viewType and
        // inflates the same layout for both.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_time_range, parent, false);
        return new TimeFrameHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Every bind reloads the stored data and creates a new alarm manager, so the active-id
        // check below sees the saved state.
        Save.load(context);
        manager = new MyAlarmManager(context);

        final TimeRange actualItem = ranges.get(position);


        // The time text is 20sp in 24-hour mode and 16sp otherwise.
        holder.firstLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, mode_24h ? 20 : 16);
        // An empty name shows nothing; a name such as Work is shown as "Work" with quote marks.
        holder.secondLine.setText(actualItem.getName().equals("") ? "" : "\"" + actualItem.getName() + "\"");
        holder.dayMo.setText(context.getResources().getString(R.string.monday_short));
        holder.dayDi.setText(context.getResources().getString(R.string.tuesday_short));
        holder.dayMi.setText(context.getResources().getString(R.string.wednesday_short));
        holder.dayDo.setText(context.getResources().getString(R.string.thursday_short));
        holder.dayFr.setText(context.getResources().getString(R.string.friday_short));
        holder.daySa.setText(context.getResources().getString(R.string.saturday_short));
        holder.daySo.setText(context.getResources().getString(R.string.sunday_short));

        TimeFormatter formatter = new TimeFormatter(context);
        // Mode on shows only the start time, mode off shows only the end time, and any other mode
        // shows the start-end pair.
        if (actualItem.getWifiMode().equals(TimeRange.WifiMode.on)) {
            holder.forthLine.setText(R.string.turns_wifi_on);
            holder.firstLine.setText(formatter.getFormattedTime(actualItem.getStartTime()));
        }
        else if (actualItem.getWifiMode().equals(TimeRange.WifiMode.off)) {
            holder.forthLine.setText(R.string.turns_wifi_off);
            holder.firstLine.setText(formatter.getFormattedTime(actualItem.getEndTime()));
        }
        else {
            holder.forthLine.setText(R.string.turns_wifi_on_off);
            holder.firstLine.setText(formatter.getFormattedTime(actualItem.getStartTime(), actualItem.getEndTime()));
        }

        List<Integer> activeIds = Save.data.getActiveAlarmIds();
        // The listener is removed before resetting the checkbox. Otherwise a recycled holder would
        // fire the listener it was given for a different item.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(false);
        // The checkbox is checked only if this range's id is in the saved active list.
        for (int i : activeIds) {
            if (i == actualItem.getId())
                holder.toggle.setChecked(true);
        }
        updateColor(holder, holder.toggle.isChecked(), actualItem.getDays());

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Starts the alarm only when the box is checked and the id is not yet active.
                // Every other case, including checked-but-already-listed, cancels the alarm and
                // unchecks the box. Calling setChecked inside the listener re-enters it only if
                // the state actually changes.
                if (b && !Save.data.getActiveAlarmIds().contains(actualItem.getId())) {
                    manager.startAlarm(actualItem.getId());
                    Save.data.addActiveAlarmId(actualItem.getId());
                    holder.toggle.setChecked(true);
                }
                else {
                    Save.data.removeActiveAlarmId(actualItem.getId());
                    manager.cancelAlarm(actualItem.getId());
                    holder.toggle.setChecked(false);
                }
                // Recolors the row first, then saves so the active-id list persists.
                updateColor(holder, holder.toggle.isChecked(), actualItem.getDays());
                Save.save(context);
                Log.d("active Alarms", Save.data.getActiveAlarmIds().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return ranges.size();
    }

    /**
     * days holds Calendar weekday constants (SUNDAY = 1, MONDAY = 2 and so on). For example, with
     * days [2, 6] only Mo and Fr are highlighted. When the row is on, selected days are teal, the
     * lines get their captured colors and the label reads on in teal. When it is off, selected
     * days take the second line's color and everything else is dimmed with the label off.
     */
    private void updateColor(MyViewHolder holder, boolean checked, ArrayList<Integer> days) {
        if (checked) {

            int myTeal = context.getResources().getColor(R.color.myTeal);

            if (days.contains(Calendar.MONDAY)) {
                holder.dayMo.setTextColor(myTeal);
            } else {
                holder.dayMo.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.TUESDAY)) {
                holder.dayDi.setTextColor(myTeal);
            } else {
                holder.dayDi.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.WEDNESDAY)) {
                holder.dayMi.setTextColor(myTeal);
            } else {
                holder.dayMi.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.THURSDAY)) {
                holder.dayDo.setTextColor(myTeal);
            } else {
                holder.dayDo.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.FRIDAY)) {
                holder.dayFr.setTextColor(myTeal);
            } else {
                holder.dayFr.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.SATURDAY)) {
                holder.daySa.setTextColor(myTeal);
            } else {
                holder.daySa.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.SUNDAY)) {
                holder.daySo.setTextColor(myTeal);
            } else {
                holder.daySo.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            holder.secondLine.setTextColor(holder.secondLineStandardColor);
            holder.firstLine.setTextColor(holder.firstLineStandardColor);
            // The fourth line uses the second line's captured color, not a color of its own.
            holder.forthLine.setTextColor(holder.secondLineStandardColor);
            holder.textToggle.setTextColor(context.getResources().getColor(R.color.myTeal));
            holder.textToggle.setText(context.getResources().getString(R.string.on));
        }
        else {
            if (days.contains(Calendar.MONDAY)) {
                holder.dayMo.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.dayMo.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.TUESDAY)) {
                holder.dayDi.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.dayDi.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.WEDNESDAY)) {
                holder.dayMi.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.dayMi.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.THURSDAY)) {
                holder.dayDo.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.dayDo.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.FRIDAY)) {
                holder.dayFr.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.dayFr.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.SATURDAY)) {
                holder.daySa.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.daySa.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (days.contains(Calendar.SUNDAY)) {
                holder.daySo.setTextColor(holder.secondLineStandardColor);
            } else {
                holder.daySo.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            }
            holder.secondLine.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            holder.firstLine.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            holder.textToggle.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            holder.forthLine.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
            holder.textToggle.setText(context.getResources().getString(R.string.off));
        }
    }
}

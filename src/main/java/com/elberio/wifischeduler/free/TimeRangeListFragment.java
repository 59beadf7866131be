/*
 * Shows the saved time ranges in a RecyclerView, where swiping an item left or right deletes it
 * and a snackbar offers to undo. The list comes from Save.data and is handed as-is to
 * TimeRangeArrayAdapter, so the adapter's ranges and the saved data point to the same list until
 * the next reload. removeAt records the removed item, its position and whether its alarm was
 * active before it cancels the alarm and saves. onItemUndoActionClicked uses that record to put
 * the item back and restart the alarm. onResume rebuilds the adapter from freshly loaded data, so
 * edits made elsewhere appear after returning.
 */
package com.elberio.wifischeduler.free;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.elberio.wifischeduler.free.adapters.TimeRangeArrayAdapter;
import com.elberio.wifischeduler.free.managers.MyAlarmManager;
import com.elberio.wifischeduler.free.misc.TimeFormatter;
import com.elberio.wifischeduler.free.models.TimeRange;

import java.util.ArrayList;

public class TimeRangeListFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it with removeAt and updateList.
     */
    private static RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private static final float ALPHA_FULL = 1.0f;

    private static TimeRangeArrayAdapter itemAdapter;
    private ArrayList<TimeRange> ranges;
    private MyAlarmManager manager;

    /**
     * Undo state: it is filled by removeAt and cleared after an undo. A position of -1 means there
     * is nothing to undo.
     */
    private TimeRange removedItem = null;
    private int removedItemPosition = -1;
    private boolean removedItemActive = false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Fragment", "onActivityCreated");
        super.onCreate(savedInstanceState);
        // Loads the stored data before the list is read, so the adapter starts from what is on
        // disk.
        Save.load(MainActivity.context);
        ranges = Save.data.getTimeRanges();

        manager = new MyAlarmManager(getActivity());

            recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            itemAdapter = new TimeRangeArrayAdapter(getActivity(), ranges);

            recyclerView.setLayoutManager(layoutManager);

            // 0 disables drag-and-drop; swipes are accepted in both horizontal directions.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                    // The item must be dragged across 70% of its width before the swipe counts and
                    // onSwiped runs.
                    return 0.7f;
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                        int actionState, boolean isCurrentlyActive) {
                    if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                        // Fades the row as it moves. For example, dX = 540 on a 1080-px row gives
                        // alpha 1 - 0.5 = 0.5, and a full-width swipe gives 0.
                        final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                        viewHolder.itemView.setAlpha(alpha);
                        viewHolder.itemView.setTranslationX(dX);
                    } else {
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    removeAt(viewHolder.getAdapterPosition());
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);


            //	Set the adapater
            recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Reloads the data first, then writes the adapter's list (now without the item) back into
     * Save.data and saves it.
     */
    public void removeAt(int position) {
        Save.load(MainActivity.context);
        removedItemPosition = position;
        removedItem = itemAdapter.ranges.get(removedItemPosition);
        // Read before the alarm is cancelled, because undo needs it to decide whether to restart
        // the alarm.
        removedItemActive = Save.data.getActiveAlarmIds().contains(removedItem.getId());
        manager.cancelAlarm(removedItem.getId());
        itemAdapter.ranges.remove(position);
        itemAdapter.notifyItemRemoved(position);
        Save.data.setTimeRanges(itemAdapter.ranges);
        Save.save(MainActivity.context);
        recyclerView.scrollToPosition(position);
        onItemRemoved(removedItemPosition);
    }

    public void onItemRemoved(final int position) {
        Log.i("MainActivity","onItemRemoved");
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        TimeFormatter formatter = new TimeFormatter(MainActivity.context);
        Snackbar snackbar = Snackbar
                .make(fab, (formatter.getFormattedTime(removedItem.getStartTime(), removedItem.getEndTime())) + " " + getString(R.string.removed), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo,new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onItemUndoActionClicked();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_color_done));
        snackbar.show();
    }
    /**
     * will be called when undo is clicked in the snackbar after removing an item.
     */
    private void onItemUndoActionClicked() {
        Log.d("MainActivity", "onItemUndoActionClicked");
        // Both fields are reset at the end, so a second undo click does nothing.
        if (removedItem != null && removedItemPosition != -1) {
            itemAdapter.ranges.add(removedItemPosition, removedItem);
            Save.data.setTimeRanges(itemAdapter.ranges);
            Save.save(MainActivity.context);
            // Only a range whose alarm was on when it was removed gets its alarm restarted and its
            // id re-added, followed by a second save.
            if (removedItemActive) {
                manager.startAlarm(removedItem.getId());
                Save.data.addActiveAlarmId(removedItem.getId());
                Save.save(MainActivity.context);
            }
            itemAdapter.notifyItemInserted(removedItemPosition);
            recyclerView.scrollToPosition(removedItemPosition);
            removedItem = null;
            removedItemPosition = -1;
        }
    }

    /**
     * Creates a new adapter instead of notifying the old one, so the view shows the list just
     * loaded from storage. The itemAdapter field is replaced, so removeAt works on this new list.
     */
    public void updateList() {
        Log.d("Fragment", "updateList");
        Save.load(MainActivity.context);
        ranges = Save.data.getTimeRanges();
        itemAdapter = new TimeRangeArrayAdapter(getActivity(), ranges);
        recyclerView.setAdapter(itemAdapter);
        Save.save(MainActivity.context);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }
}

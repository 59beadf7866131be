/*
 * Holds the app's saved state as one serializable object: the list of time ranges, the ids of
 * ranges whose alarms are switched on, a counter for new range ids, first-start flags and a pair
 * of timestamps. The getters hand out the live lists, so callers that change them change this
 * object directly. Lookups, edits and removals all match ranges by their id, not by their position
 * in the list.
 */
package com.elberio.wifischeduler.free;

import com.elberio.wifischeduler.free.models.TimeRange;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedData implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean firstStart = true;
    public boolean firstStartAfterUpdate = true;

    private ArrayList<TimeRange> rangeItems= new ArrayList<>();
    private ArrayList<Integer> activeAlarmIds = new ArrayList<>();
    private int id = 1;
    public long firstStartTimeStamp = System.currentTimeMillis();
    /**
     * Ten days after the first start: 10 * 24 * 3,600,000 ms = 864,000,000 ms. The L suffix makes
     * the multiplication run in long arithmetic.
     */
    public long endTimeStamp = firstStartTimeStamp + 10*24*3_600_000L;

    public void resetId() {
        id = 1;
    }

    public ArrayList<TimeRange> getTimeRanges() {
        return rangeItems;
    }

    public void addTimeRange(int position, TimeRange tr) {
        rangeItems.add(position, tr);
    }

    public void addTimeRange(TimeRange tr) {
        rangeItems.add(rangeItems.size(), tr);
    }

    public void removeTimeRange(int id) {
        for (int i = 0; i < rangeItems.size(); i++) {
            if (rangeItems.get(i).getId() == id)
                rangeItems.remove(i);
        }
    }

    public int getNextId() {
        // Post-increment, so the first call returns 1 and the next returns 2. resetId sets the
        // counter back to 1.
        return id++;
    }

    public ArrayList<Integer> getActiveAlarmIds() {
        return activeAlarmIds;
    }

    public void removeActiveAlarmId(int id) {
        for (int i = 0; i < activeAlarmIds.size(); i++) {
            if (activeAlarmIds.get(i) == id)
                activeAlarmIds.remove(i);
        }
    }

    public TimeRange getTimeRangeById(int id) {
        for (int i = 0; i < rangeItems.size(); i++) {
            if (rangeItems.get(i).getId() == id) {
                return rangeItems.get(i);
            }
        }
        // Returns null when no range has that id, so callers must check the result.
        return null;
    }

    public void editTimeRange(int id, TimeRange tr) {
        for (int i = 0; i < getTimeRanges().size(); i++) {
            if (getTimeRanges().get(i).getId() == id)
                getTimeRanges().set(i, tr);
        }
    }

    public void addActiveAlarmId(int id) {
        activeAlarmIds.add(id);
    }

    public void setTimeRanges(ArrayList<TimeRange> ranges) {
        // Keeps the passed list itself rather than a copy, so later changes to that list show up
        // here too.
        this.rangeItems = ranges;
    }
}

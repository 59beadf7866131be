/*
 * Base for the Robolectric tests. Subclasses seed saved ranges through Save, then launch
 * MainActivity through its full lifecycle and inspect rows of its RecyclerView. Ranges must be
 * seeded before start() so the activity loads them. list() drains the main looper and forces a
 * 1080x1920 measure and layout, so that item() can find laid-out view holders. Small helpers read
 * a TextView's text by id and fetch the latest dialog shown.
 */
package com.elberio.wifischeduler.free;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elberio.wifischeduler.free.models.TimeRange;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and reads what its list shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Saves a range as an earlier start of the app would have, and returns its id. */
    protected int saveRange(int startHour, int endHour, int endMin, TimeRange.WifiMode mode, Integer... days) {
        Save.load(app);
        // Clears the update flag so a seeded range does not raise the update warning at launch; a
        // test that wants the warning sets the flag again and re-saves.
        Save.data.firstStartAfterUpdate = false;
        int id = Save.data.getNextId();
        Save.data.addTimeRange(new TimeRange(startHour, 0, endHour, endMin, new ArrayList<>(Arrays.asList(days)), id, "Work", mode));
        Save.save(app);
        return id;
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected RecyclerView list() {
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Without a measured size the list lays out no children, and
        // findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected View item(int position) {
        // Throws NullPointerException when the position has no laid-out holder, such as a row
        // scrolled out of view.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}

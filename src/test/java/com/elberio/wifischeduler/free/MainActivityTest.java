/*
 * Checks what MainActivity does at launch. A first start shows an empty list, the add button and
 * an AdView with no dialog, sets pref24h to false in the default locale and clears both
 * first-start flags in Save. A German locale keeps pref24h true. A saved schedule with the update
 * flag set shows the update message exactly once.
 */
package com.elberio.wifischeduler.free;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.elberio.wifischeduler.free.models.TimeRange;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartShowsEmptyListAddButtonAndAdAndSwitchesTo12h() {
        start();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.floating_action_button).isShown());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // No dialog of any kind, so neither the update warning nor anything else appears on a
        // first start.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref24h", true));
        Save.load(app);
        assertFalse(Save.data.firstStart);
        assertFalse(Save.data.firstStartAfterUpdate);
    }

    @Test
    @Config(qualifiers = "de")
    public void germanLocaleKeeps24h() {
        start();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref24h", true));
    }

    @Test
    public void updateWarningShowsOnceWhenSchedulesAreSaved() {
        saveRange(7, 22, 0, TimeRange.WifiMode.onOff, 2);
        Save.data.firstStartAfterUpdate = true;
        // Sets the flag again after saveRange cleared it, so this launch sees an update with a
        // schedule already saved.
        Save.save(app);

        start();
        assertEquals(app.getString(R.string.update_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        start();
        // A second launch adds no dialog, so the count stays at the one from the first launch,
        // showing the flag was cleared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}

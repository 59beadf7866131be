/*
 * Checks that changing the time format in settings reaches the list. The test opens settings from
 * the menu and clicks the first preference row, which turns pref24h on from its first-start false.
 * It then resumes the main activity, so the row redraws as 07:00 - 22:00.
 */
package com.elberio.wifischeduler.free;

import android.widget.ListView;

import com.elberio.wifischeduler.free.models.TimeRange;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void turning24hOnInSettingsChangesTheListsTimes() {
        saveRange(7, 22, 0, TimeRange.WifiMode.onOff, 2);
        start();
        assertEquals("07:00 AM - 10:00 PM", text(item(0), R.id.firstLine));

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        PreferenceMainActivity settings = Robolectric.buildActivity(PreferenceMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView prefs = settings.getListView();
        prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
        settings.finish();
        controller.pause().resume();

        assertEquals("07:00 - 22:00", text(item(0), R.id.firstLine));
    }
}

/*
 * Settings screen built from the preferences XML resource; its values go to the default shared
 * preferences that the alarm receivers read.
 */
package com.elberio.wifischeduler.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferenceMainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

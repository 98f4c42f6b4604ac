/*
 * Shows the preference screen from R.xml.settings; its switches write straight into the default
 * preferences, e.g. LIVE_NOTIFY_START_END, which one test turns off to stop kick-off pushes.
 */
package com.renretia.apps.footballgeneral;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The notification switches that Notifier reads, in the default preferences file.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}

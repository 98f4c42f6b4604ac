/*
 * Seeds ACTIVE_TEAMS with every shipped team id on the first launch. On every start it makes sure
 * the notification channels exist and has Notifier register for pushes under the austria alias.
 */
package com.renretia.apps.austria.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renretia.apps.footballgeneral.Notifier;
import com.renretia.apps.footballgeneral.R;

/**
 * The app's launcher, and the activity that notifications open.
 */
public class MainActivity extends Activity {
    private static final String TOURNAMENT_ALIAS = "austria";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The list is written only when the key is absent, so a stored list is never overwritten;
        // MY_FAVORITE falls back to this value.
        if (!settings.contains("ACTIVE_TEAMS")) {
            String teamIds = String.join(",", getResources().getStringArray(R.array.team_ids));
            settings.edit().putString("ACTIVE_TEAMS", teamIds).apply();
        }
        if (!Notifier.notificationChannelExists(this)) Notifier.createChannels(this);
        Notifier.registerPush(this, TOURNAMENT_ALIAS);
    }
}

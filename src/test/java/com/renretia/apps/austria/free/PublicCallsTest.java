/*
 * Covers two small public helpers. Preferences.getBooleanPreference reads the default preferences
 * and falls back to the given default; ScoreboardArrayList.getFromTeamId finds a standings row by
 * its team id.
 */
package com.renretia.apps.austria.free;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.renretia.apps.footballgeneral.contracts.Standings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Test
    public void booleanPreferenceReadsDefaultPreferencesOrDefault() {
        // commit stores the value synchronously before it is read back.
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit().putBoolean("VIBRATE", false).commit();

        assertFalse(new Preferences().getBooleanPreference(AppHarness.app(), "VIBRATE", true));
        // PLAY_SOUND is never stored in this test, so the default true comes back.
        assertTrue(new Preferences().getBooleanPreference(AppHarness.app(), "PLAY_SOUND", true));
    }

    @Test
    public void scoreboardFindsTheRowOfATeam() {
        ScoreboardArrayList scoreboard = new ScoreboardArrayList();
        // An empty scoreboard gives null rather than an exception.
        assertNull(scoreboard.getFromTeamId("4"));
        for (String teamId : new String[]{"1", "4"}) {
            Standings row = new Standings();
            row.f = teamId;
            scoreboard.add(row);
        }

        // assertSame requires the very row object at index 1; an id with no row gives null.
        assertSame(scoreboard.get(1), scoreboard.getFromTeamId("4"));
        assertNull(scoreboard.getFromTeamId("7"));
    }
}

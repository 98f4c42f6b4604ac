/*
 * Follows the two action buttons of a kick-off notification into their screens, and checks that
 * the choices made there decide later pushes. setUp starts the app and posts one kick-off between
 * teams 1 and 50, so each test begins with one notification. Its action 0 opens
 * FavoriteTeamsActivity and action 1 opens SettingsActivity.
 */
package com.renretia.apps.footballgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.renretia.apps.austria.free.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    private static final String KICK_OFF_1_50 = "1\u00a450\u00a4m1\u00a4Salzburg\u00a4Amateure";
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        harness.startApp();
        harness.push("gs", KICK_OFF_1_50);
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /** Opens the screen that the notification's action at the given index starts. */
    private static ListView openAction(int index, Class<? extends Activity> screen) {
        Notification notification = AppHarness.notifications().get(0);
        // The action's saved intent must target the expected screen before that screen is built
        // from it.
        Intent intent = shadowOf(notification.actions[index].actionIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the activity with the notification's own intent and returns its android.R.id.list
        // view: the team list or the preference list.
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.list);
    }

    @Test
    public void choosingFavouritesOnTheFavouritesScreenDecidesLeaguePushes() {
        ListView teams = openAction(0, FavoriteTeamsActivity.class);
        // No MY_FAVORITE is stored yet, so all 12 active teams start ticked through the
        // ACTIVE_TEAMS fallback.
        assertEquals(12, teams.getCheckedItemCount());
        assertEquals("FC Red Bull Salzburg", teams.getItemAtPosition(0));

        // Unticking team 1 stores the other eleven ids, so the same kick-off no longer posts and
        // the count stays at 1.
        shadowOf(teams).performItemClick(0);
        harness.push("gs", KICK_OFF_1_50);
        assertEquals(1, AppHarness.notifications().size());

        // Team 4 is still a favourite, so this kick-off posts the second notification.
        harness.push("gs", "4\u00a450\u00a4m2\u00a4Sturm\u00a4Amateure");
        assertEquals(2, AppHarness.notifications().size());
        assertEquals("2,3,4,5,6,7,8,9,10,11,12",
                PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).getString("MY_FAVORITE", null));
    }

    @Test
    public void turningStartEndOffOnTheSettingsScreenStopsKickOffPushes() {
        ListView preferences = openAction(1, SettingsActivity.class);
        // Row 5 of the preference list is the LIVE_NOTIFY_START_END switch; clicking it stores
        // false.
        shadowOf(preferences).performItemClick(5);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).getBoolean("LIVE_NOTIFY_START_END", true));

        harness.push("gs", KICK_OFF_1_50);
        // Still only the notification from setUp: with the switch off, a kick-off posts nothing.
        assertEquals(1, AppHarness.notifications().size());
    }
}

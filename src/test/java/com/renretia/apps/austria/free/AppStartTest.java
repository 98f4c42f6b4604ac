/*
 * Checks the first launch: exactly one registration reaches the server, carrying the stored push
 * token, the austria alias and app version 1. ACTIVE_TEAMS must hold all twelve shipped ids, and
 * the channels must exist under the package-name prefix. Then checks that a later launch registers
 * again only once PUSH_LAST_TIME is old.
 */
package com.renretia.apps.austria.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void startRegistersOnceCreatesChannelsAndStoresTeams() {
        harness.startApp();

        assertEquals(1, harness.server.registrations.size());
        Map<String, Object> registration = harness.server.registrations.get(0);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppHarness.app());
        // Field b of the registration must equal the token stored under PUSH_URL.
        assertEquals(settings.getString("PUSH_URL", null), registration.get("b"));
        assertEquals("austria", registration.get("c"));
        assertEquals("1", registration.get("a"));
        assertEquals("1", settings.getString("PUSH_APP_VERSION", null));
        assertEquals("1,2,3,4,5,6,7,8,9,10,11,12", settings.getString("ACTIVE_TEAMS", null));
        NotificationManager manager = AppHarness.app().getSystemService(NotificationManager.class);
        // Channel ids are the package name followed by a suffix, here REDCARD and INTERNATIONAL.
        assertNotNull(manager.getNotificationChannel("com.renretia.apps.austria.freeREDCARD"));
        assertNotNull(manager.getNotificationChannel("com.renretia.apps.austria.freeINTERNATIONAL"));

        Robolectric.setupActivity(MainActivity.class);
        // This wait is meant to run out: a second launch right away must not register again.
        AppHarness.waitFor(() -> harness.server.registrations.size() > 1);
        assertEquals(1, harness.server.registrations.size());

        // commit writes synchronously, so the next launch sees a last registration four days back
        // and registers again.
        settings.edit().putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        Robolectric.setupActivity(MainActivity.class);
        AppHarness.waitFor(() -> harness.server.registrations.size() > 1);
        // Exactly one more registration, not one per launch so far.
        assertEquals(2, harness.server.registrations.size());
    }
}

package com.renretia.apps.footballgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renretia.apps.austria.free.AppHarness;
import com.renretia.apps.austria.free.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifierPushTest {
    /**
     * Prefix of every channel id; each kind appends a suffix such as STARTSTOP or GOAL.
     */
    private static final String CHANNEL = "com.renretia.apps.austria.free";
    private AppHarness harness;
    private SharedPreferences settings;
    private final Downloader downloader = new Downloader();

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        harness.startApp();
        settings = PreferenceManager.getDefaultSharedPreferences(AppHarness.app());
        // Only team 1 counts as a favourite from here on; commit makes this visible before the
        // first push.
        settings.edit().putString("MY_FAVORITE", "1").commit();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    private static String payload(String... fields) {
        return String.join("\u00a4", fields);
    }

    private static Notification last() {
        List<Notification> all = AppHarness.notifications();
        // Throws on an empty list, so call it only after a push that must post.
        return all.get(all.size() - 1);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String cache(String file) throws Exception {
        return downloader.readFromCacheFile(AppHarness.app(), file);
    }

    @Test
    public void kickOffForFavouritePostsOnStartStopChannel() {
        harness.push("gs", payload("1", "2", "m1", "Salzburg", "Rapid"));

        Notification n = last();
        // Kick-offs use the STARTSTOP channel. The text shows long names for the known ids 1 and
        // 2, while unknown ids such as 60 in the cup test keep the payload's short names.
        assertEquals(CHANNEL + "STARTSTOP", n.getChannelId());
        assertEquals("Kick-off", title(n));
        assertEquals("FC Red Bull Salzburg - SK Rapid Wien", text(n));
        // The colour comes from the app theme that the service sets when it is created.
        assertEquals(Color.parseColor("#C8102E"), n.color);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("FROM_NOTIFICATION", false));
        // A tap opens MainActivity marked as coming from a notification and aimed at live tab 1;
        // cup pushes give tab 2, euro pushes 4 or 5.
        assertEquals(1, tap.getIntExtra("GOTO_LIVETAB_NO", 0));
    }

    @Test
    public void goalPatchesLiveCacheAndShowsScoreOnlyToPro() throws Exception {
        // Two cached matches; only m1, named in the eighth payload field, should change.
        downloader.writeToCacheFile(AppHarness.app(), "live", "[{\"j\":\"m1\",\"f\":\"0\",\"g\":\"0\"},{\"j\":\"m2\",\"f\":\"0\",\"g\":\"0\"}]");

        // Fields: team ids 2 and 1, score 1-0 in fields 3 and 4, event kind 1, short names, match
        // m1; the favourite team 1 plays away.
        harness.push("1", payload("2", "1", "1", "0", "1", "Rapid", "Salzburg", "m1"));
        assertEquals(CHANNEL + "GOAL", last().getChannelId());
        assertEquals("Goal", title(last()));
        // Only m1 gets f set to 1 from the score. Keys follow Live's field order f, g, j, and m2
        // is written back unchanged.
        assertEquals("[{\"f\":\"1\",\"g\":\"0\",\"j\":\"m1\"},{\"f\":\"0\",\"g\":\"0\",\"j\":\"m2\"}]", cache("live"));

        // Without PURCHASED_PRO the title has no score; with it, the score follows the title after
        // three spaces.
        settings.edit().putBoolean(InAppPurchaseHelper.PURCHASED_PRO, true).commit();
        harness.push("1", payload("2", "1", "2", "0", "1", "Rapid", "Salzburg", "m1"));
        assertEquals("Goal   2 - 0", title(last()));
        // ge (full time) carries the score in its last two fields.
        harness.push("ge", payload("2", "1", "m1", "Rapid", "Salzburg", "2", "0"));
        assertEquals("Full time   2 - 0", title(last()));
    }

    @Test
    public void gameStatePushesStampTheCachedMatch() throws Exception {
        // The cached match has only its id, so every other field written must come from the
        // pushes.
        downloader.writeToCacheFile(AppHarness.app(), "live", "[{\"j\":\"m1\"}]");

        harness.push("gs", payload("1", "2", "m1", "Salzburg", "Rapid"));
        // A kick-off sets state l to 7, m to a twelve-digit UTC start time, and w to 1.
        assertTrue(cache("live").matches("\\[\\{\"j\":\"m1\",\"l\":\"7\",\"m\":\"\\d{12}\",\"w\":\"1\"}]"));
        harness.push("he", payload("1", "2", "m1", "Salzburg", "Rapid"));
        // he (second half) sets l to 9 and n to a second-half start time, and keeps the earlier
        // fields.
        assertTrue(cache("live").matches(".*\"l\":\"9\".*\"n\":\"\\d{12}\".*"));
        assertEquals("Second half", title(last()));
        assertEquals(CHANNEL + "HALFTIME", last().getChannelId());
    }

    @Test
    public void silentPushPatchesCupCacheWithoutNotification() throws Exception {
        downloader.writeToCacheFile(AppHarness.app(), "cup", "[{\"j\":\"c1\",\"f\":\"0\",\"g\":\"0\"},{\"j\":\"c2\",\"f\":\"0\"}]");
        // The silent payload is one Live object as Base64 JSON, matched to the cached cup match c1
        // by j.
        String live = android.util.Base64.encodeToString("{\"j\":\"c1\",\"f\":\"3\",\"l\":\"7\"}".getBytes(), 0);

        harness.push("silent-live-cup", live);

        // Only the fields present in the push replace cached ones: f and l change, g stays 0, and
        // c2 is untouched. Nothing is posted.
        assertEquals("[{\"f\":\"3\",\"g\":\"0\",\"j\":\"c1\",\"l\":\"7\"},{\"f\":\"0\",\"j\":\"c2\"}]", cache("cup"));
        assertEquals(0, AppHarness.notifications().size());
    }

    @Test
    public void leagueFavouritesAndMatchExclusions() {
        // Neither team 3 nor team 4 is a favourite, so nothing posts.
        harness.push("gs", payload("3", "4", "m1", "Austria", "Sturm"));
        assertEquals(0, AppHarness.notifications().size());

        // true drops m1 even though favourite team 1 plays; false lets m2 through although teams 3
        // and 4 are not favourites.
        settings.edit().putString("LIGA_EXCLUDED_MATCHES", "{\"m1\":true,\"m2\":false}").commit();
        // The static map is cleared so the edited JSON is read on the next push.
        NotificationFavorites.LigaExcludedMatches = null;
        harness.push("gs", payload("1", "2", "m1", "Salzburg", "Rapid"));
        assertEquals(0, AppHarness.notifications().size());

        harness.push("gs", payload("3", "4", "m2", "Austria", "Sturm"));
        assertEquals("FK Austria Wien - SK Sturm Graz", text(last()));
    }

    @Test
    public void cupMatchesFollowIncludeListThenActiveFavourites() {
        // c1 true takes a match in for any teams; c2 false keeps one out even when favourite team
        // 1 plays.
        settings.edit().putString("CUP_INCLUDED_MATCHES", "{\"c1\":true,\"c2\":false}").commit();
        NotificationFavorites.LigaExcludedMatches = null;

        harness.push("2", payload("1", "50", "1", "0", "2", "Salzburg", "Amateure", "c2"));
        // c3 is not listed and team 3 is no favourite, so nothing posts either.
        harness.push("2", payload("3", "50", "1", "0", "2", "Austria", "Amateure", "c3"));
        assertEquals(0, AppHarness.notifications().size());

        harness.push("2", payload("60", "50", "1", "0", "2", "Dornbirn", "Amateure", "c1"));
        assertEquals("Dornbirn - Amateure", text(last()));
        // An unlisted match falls back to the favourites: team 1 posts on the CUP channel, with
        // tab 2.
        harness.push("2", payload("1", "50", "1", "0", "2", "Salzburg", "Amateure", "c4"));
        assertEquals(CHANNEL + "CUP", last().getChannelId());
        assertEquals(2, shadowOf(last().contentIntent).getSavedIntent().getIntExtra("GOTO_LIVETAB_NO", 0));
        assertEquals(2, AppHarness.notifications().size());
    }

    @Test
    public void euroUsesTeamIdsFromTailAndCompetitionTab() throws Exception {
        downloader.writeToCacheFile(AppHarness.app(), "euroel", "[{\"j\":\"e1\",\"f\":\"0\",\"g\":\"0\"}]");

        // The euro team ids are fields 9 and 10, and neither 70 nor 71 is a favourite, so nothing
        // posts; the last field, el, still selects the euroel cache to patch.
        harness.push("4", payload("x", "y", "1", "0", "4", "Salzburg", "Ajax", "e1", "70", "71", "el"));
        assertEquals(0, AppHarness.notifications().size());
        assertEquals("[{\"f\":\"1\",\"g\":\"0\",\"j\":\"e1\"}]", cache("euroel"));

        // Team id 1 is a favourite, so this posts on the CLEL channel with tab 4 for el.
        harness.push("4", payload("x", "y", "1", "0", "4", "Salzburg", "Ajax", "e1", "1", "71", "el"));
        assertEquals(CHANNEL + "CLEL", last().getChannelId());
        assertEquals(4, shadowOf(last().contentIntent).getSavedIntent().getIntExtra("GOTO_LIVETAB_NO", 0));
        // uecl gives tab 5; a match e2 that is not in the cache still posts.
        harness.push("4", payload("x", "y", "1", "0", "4", "Salzburg", "Ajax", "e2", "1", "71", "uecl"));
        assertEquals(5, shadowOf(last().contentIntent).getSavedIntent().getIntExtra("GOTO_LIVETAB_NO", 0));
    }

    @Test
    public void eventKindsPickTheirTextAndChannel() {
        // The fifth field picks the title and channel: 1-lineup, red-card, second-yellow, and kind
        // 1 with del as ninth field for a cancelled goal.
        harness.push("lineup", payload("1", "2", "", "", "1-lineup", "Salzburg", "Rapid", "m1"));
        assertEquals("Line-ups", title(last()));
        assertEquals(CHANNEL + "LINEUP", last().getChannelId());
        harness.push("1", payload("1", "2", "1", "0", "red-card", "Salzburg", "Rapid", "m1"));
        assertEquals("Red card", title(last()));
        assertEquals(CHANNEL + "REDCARD", last().getChannelId());
        harness.push("1", payload("1", "2", "1", "0", "second-yellow", "Salzburg", "Rapid", "m1"));
        assertEquals("Second yellow card", title(last()));
        harness.push("1", payload("1", "2", "0", "0", "1", "Salzburg", "Rapid", "m1", "del"));
        assertEquals("Goal cancelled", title(last()));
        // Posts although ids 90 and 91 are neither active nor favourite; with no long names known,
        // the text uses the short names.
        harness.push("international", payload("90", "91", "1", "0", "international", "Austria", "Germany", "i1"));
        assertEquals(CHANNEL + "INTERNATIONAL", last().getChannelId());
        assertEquals("Austria - Germany", text(last()));

        settings.edit().putString("INTERNATIONAL_EXCLUDED_MATCHES", "{\"i2\":true}").commit();
        NotificationFavorites.LigaExcludedMatches = null;
        // i2 is excluded, so the count stays at the five earlier notifications.
        harness.push("international", payload("90", "91", "1", "0", "international", "Austria", "Germany", "i2"));
        assertEquals(5, AppHarness.notifications().size());
    }

    @Test
    public void ownAdAndCustomMessagesPostWithoutActions() {
        harness.push("ownad\u00a4New season\u00a4Get the app", "https://ad.example/");
        assertEquals("New season", title(last()));
        assertEquals("Get the app", text(last()));
        // Unlike match pushes, these have no action buttons.
        assertNull(last().actions);
        assertEquals("https://ad.example/", shadowOf(last().contentIntent).getSavedIntent().getStringExtra("URL_OWNAD"));

        harness.push("custom\u00a4Hello", "Body");
        assertEquals("Hello", title(last()));
        assertEquals("Body", text(last()));
    }

    @Test
    public void teamLogoBecomesLargeIconAndUnknownLogoIsLeftOut() {
        // The trailing field names a logo: 1 is served and becomes the large icon, while "unknown"
        // is not served and the notification still posts without one.
        harness.push("1", payload("1", "2", "1", "0", "1", "Salzburg", "Rapid", "m1", "1"));
        assertEquals(1, AppHarness.notifications().size());
        assertNotNull(last().getLargeIcon());

        harness.push("1", payload("1", "2", "2", "0", "1", "Salzburg", "Rapid", "m1", "del", "unknown"));
        assertEquals(2, AppHarness.notifications().size());
        assertNull(last().getLargeIcon());

        // A garbage collection while the logo downloads must not lose the notification.
        AppHarness.deliver("1", payload("1", "2", "3", "0", "1", "Salzburg", "Rapid", "m1", "2"));
        // deliver does not wait, so posted main-thread work is run first and the collection is
        // requested while the logo may still be loading.
        shadowOf(Looper.getMainLooper()).idle();
        System.gc();
        AppHarness.waitFor(() -> AppHarness.notifications().size() > 2);
        assertEquals(3, AppHarness.notifications().size());
        assertNotNull(last().getLargeIcon());
    }
}

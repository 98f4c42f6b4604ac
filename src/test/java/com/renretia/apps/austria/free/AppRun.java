/*
 * A manual run. It seeds private cache files from a directory, starts the app and replays a file
 * of pushes. It prints the registrations, then each notification's channel, title, text, icon
 * state and tap-intent extras, and finally five cache files.
 */
package com.renretia.apps.austria.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Bundle;

import com.renretia.apps.footballgeneral.Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs the app in Robolectric against the stand-in server: seeds the cache files from -Dcache,
 * starts MainActivity, delivers each push of -Dpushes (notificationType TAB notifyCode a line)
 * and prints what the server received, the notifications posted and the cache files.
 * Left out of the default test run: mvn -B -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        Downloader downloader = new Downloader();
        // listFiles gives null when the directory is missing; the loop then runs over an empty
        // array.
        File[] seeds = new File(System.getProperty("cache", "example/cache")).listFiles();
        for (File seed : seeds != null ? seeds : new File[0]) {
            // Seeding happens before startApp, so the app's first reads see these files; each one
            // is stored under its own file name.
            downloader.writeToCacheFile(AppHarness.app(), seed.getName(), Files.readString(seed.toPath()));
        }
        AppHarness harness = new AppHarness();
        harness.startApp();
        System.out.println("registration received: " + harness.server.registrations);

        for (String line : Files.readAllLines(Path.of(System.getProperty("pushes", "example/pushes.txt")))) {
            // A limit of 2 splits at the first tab only, so the notifyCode may itself contain
            // tabs; lines without a tab are skipped.
            String[] push = line.split("\t", 2);
            if (push.length == 2) harness.push(push[0], push[1]);
        }
        for (Notification n : AppHarness.notifications()) {
            // The saved intent inside the content PendingIntent holds the extras a tap would
            // deliver, e.g. FROM_NOTIFICATION and GOTO_LIVETAB_NO.
            Bundle extras = shadowOf(n.contentIntent).getSavedIntent().getExtras();
            StringBuilder shown = new StringBuilder();
            for (String key : extras.keySet()) shown.append(' ').append(key).append('=').append(extras.get(key));
            System.out.println("notification [" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " | " + (n.getLargeIcon() != null ? "large icon" : "no large icon") + " |" + shown);
        }
        for (String file : new String[]{"live", "cup", "eurocl", "euroel", "eurouecl"}) {
            // A cache file that was never written prints as an empty string.
            System.out.println("cache " + file + ": " + downloader.readFromCacheFile(AppHarness.app(), file));
        }
        harness.stop();
    }
}

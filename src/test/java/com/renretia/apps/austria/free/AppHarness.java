/*
 * Test driver shared by the Robolectric tests. The constructor starts a local HTTP server, points
 * the push and logo URLs at it, and resets the pro flag and liga map, statics that would otherwise
 * carry over between tests in one process. startApp and push drive the app and then poll,
 * advancing the main looper, until the expected effect shows; notifications reads back what was
 * posted by walking notification ids up to the stored counter. Call stop after each test.
 */
package com.renretia.apps.austria.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PushLogoServer;

/**
 * Starts the app as its launcher does, against the stand-in server on this machine, and hands it
 * push messages through its messaging service.
 */
public class AppHarness {
    public final PushLogoServer server;

    public AppHarness() throws IOException {
        server = new PushLogoServer(0, new File("stubs/logos"));
        server.start();
        // The statics outlive a test, so every harness points them at its own server's base URL.
        Globals.PushServerUrl = server.baseUrl() + "/Android/AndroidPush.ashx";
        Globals.LogoServerUrl = server.baseUrl() + "/teamlogodarktheme/";
        Globals.IsPro = false;
        // Clearing this map is the step the tests also take after editing the JSON preferences, so
        // each test starts with none loaded.
        NotificationFavorites.LigaExcludedMatches = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void startApp() {
        Robolectric.setupActivity(MainActivity.class);
        // Returns once the server has recorded a registration and PUSH_LAST_TIME is stored, or
        // when the wait limit runs out.
        waitFor(() -> !server.registrations.isEmpty()
                && PreferenceManager.getDefaultSharedPreferences(app()).contains("PUSH_LAST_TIME"));
    }

    /** Delivers one push message and waits until it has posted a notification or a second has passed. */
    public void push(String notificationType, String notifyCode) {
        // The count is taken before delivery, so a push that posts nothing makes the wait run out
        // after about a second; tests rely on this to assert that nothing was shown.
        int before = notifications().size();
        deliver(notificationType, notifyCode);
        waitFor(() -> notifications().size() > before);
    }

    /** Hands one push message to the app's messaging service, without waiting. */
    public static void deliver(String notificationType, String notifyCode) {
        Bundle data = new Bundle();
        data.putString("notificationType", notificationType);
        data.putString("notifyCode", notifyCode);
        // Builds a new service for every call, through onCreate so it has the app's theme; the
        // Bundle-based RemoteMessage carries the two keys as its data.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The notifications shown, in the order of their ids. */
    public static List<Notification> notifications() {
        ShadowNotificationManager manager = shadowOf(app().getSystemService(NotificationManager.class));
        List<Notification> shown = new ArrayList<>();
        // Ids are read from 0 up to the stored NOTIFICATION_ID counter; with no counter stored,
        // only id 0 is checked.
        int lastId = PreferenceManager.getDefaultSharedPreferences(app()).getInt("NOTIFICATION_ID", 0);
        for (int id = 0; id <= lastId; id++) {
            // Empty ids are skipped, so the list holds no nulls.
            if (manager.getNotification(id) != null) shown.add(manager.getNotification(id));
        }
        return shown;
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 50 rounds, with the condition checked before each one: a true condition returns
        // at once, and a false one returns silently after the last round, leaving the caller's
        // assert to fail.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            // Advances the main looper 20 ms of virtual time to run posted work, then sleeps 20 ms
            // of real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                // Rethrown unchecked because waitFor declares no checked exceptions.
                throw new RuntimeException(ex);
            }
        }
    }

    public void stop() {
        server.stop();
    }
}

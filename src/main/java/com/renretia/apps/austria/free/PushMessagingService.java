/*
 * Themes itself like the app, then passes each push's notificationType and notifyCode values to
 * Notifier, with MainActivity as the screen a tapped notification opens.
 */
package com.renretia.apps.austria.free;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.Notifier;

import java.util.Map;

/**
 * Hands each push message to the notification core.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
        // A service has no theme of its own; notifications take their colour from the app's.
        setTheme(getApplicationInfo().theme);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A key missing from the data map arrives as null; a new Downloader is passed for the
        // cache reads and writes.
        Notifier.receiveMessageNew(this, MainActivity.class, data.get("notificationType"), data.get("notifyCode"), new Downloader());
    }
}

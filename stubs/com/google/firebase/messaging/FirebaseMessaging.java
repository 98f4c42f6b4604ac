/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, a Google service that can't be had
 * here: one random token per install and the subscribed topics, kept in a preferences file of
 * the app. Its tasks come from the real play-services-tasks.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
    }

    /**
     * Token is a local random UUID, not one issued by Firebase, and the task is already complete.
     */
    public Task<String> getToken() {
        String token = store().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store().edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }

    /**
     * Only records the topic locally.
     */
    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(store().getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        store().edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }
}

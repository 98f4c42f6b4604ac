/*
 * Turns incoming push messages into Android notifications for live football events, keeps the
 * cached live-match files in step with those events, and registers this device's messaging token
 * with the push server. A message enters through receiveMessageNew and reaches Notify. Notify
 * first patches the matching cache file, then filters the event against user preferences and
 * favourite-match lists. It then calls showNotification, which may load a team logo on the main
 * thread before showNotificationFurther builds and posts the notification. On Android O and later,
 * createChannels must run before anything is posted, because every notification names a channel
 * built from the package name plus a NOTIFICATION_CHANNEL_TYPE constant.
 */
package com.renretia.apps.footballgeneral;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PushAndroid;
import com.renretia.utils.Base64;

import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * All members are static, so the only state shared between calls is the pendingLogoTargets set and
 * the default SharedPreferences keys read and written here, such as NOTIFICATION_ID, PUSH_URL and
 * PUSH_LAST_TIME.
 */
public class Notifier {

    /**
     * These values travel as the GOTO_LIVETAB_NO extra of the launch intent, so the opened
     * activity can pick a tab; international events reuse the cup value.
     */
    private static final int LIVETAB_LIGA = 1;
    private static final int LIVETAB_CUP = 2;
    private static final int LIVETAB_CL = 3;
    private static final int LIVETAB_EL = 4;
    private static final int LIVETAB_UECL = 5;

    /**
     * Picasso holds a Target only weakly, so each logo target is kept here, on the main thread,
     * until its callback has run.
     */
    private static final Set<Target> pendingLogoTargets = new HashSet<>();

    /**
     * Each constant's name is appended to the package name to form a channel id, for example
     * package name plus "GOAL", so renaming a constant creates a new channel rather than renaming
     * the old one.
     */
    private enum NOTIFICATION_CHANNEL_TYPE {
        LINEUP,
        STARTSTOP,
        GOAL,
        HALFTIME,
        CUP,
        CLEL,
        INTERNATIONAL,
        REDCARD
    }

    /**
     * Does nothing unless both the type and the code are non-null, and logs any exception instead
     * of letting it reach the messaging service that called it.
     */
    public static <T> void receiveMessageNew(Context context, Class<T> activityClass, String notificationType, String notifyCode, Downloader downloader) {
        try {
            if (notificationType != null && notifyCode != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                // ACTIVE_TEAMS is passed down as the fallback favourite list that isFavoriteTeam
                // uses when MY_FAVORITE has never been stored.
                String activeTeams = settings.getString("ACTIVE_TEAMS", "");

                // This call is made before Notify, so it runs ahead of every Globals.IsPro read
                // that decides whether scores are shown.
                InAppPurchaseHelper.setIsProBeforePush(context);

                Notify(context, notificationType, notifyCode, activeTeams, activityClass, downloader);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    //CHECKS IF CHANNEL EXISTS
    public static boolean notificationChannelExists(Context context) {
        // Starts as true, so the result is true below Android O and also when the lookup throws;
        // only a missing REDCARD channel on O or later gives false.
        boolean found = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only the red-card channel is probed, as a single sample of whether
                // createChannels has already run.
                String redCardChannelId = context.getPackageName() + NOTIFICATION_CHANNEL_TYPE.REDCARD;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager.getNotificationChannel(redCardChannelId) == null) found = false;
            }
        } catch (Exception ex) {
        }
        return found;
    }

    //ANDROID O CHANNELS
    public static void createChannels(Context context) {
        // On Android O and later, builds one channel per enabled event type; the calls are
        // repeatable, since Android updates an existing channel's name rather than resetting
        // settings the user has changed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The package name prefixes every channel id, and showNotificationFurther rebuilds
                // the same id in the same way.
                String id = context.getPackageName();

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // create groups
                NotificationChannelGroup newGroup = new NotificationChannelGroup("group_liga", context.getString(R.string.txtPrefLiveNotifyTit));
                manager.createNotificationChannelGroup(newGroup);

                // Lowercases the label and then capitalizes its first letter, so "GOALS" becomes
                // "Goals". An empty label would throw at substring, and the catch at the end of
                // this method would then skip every later channel.
                String notify_goals = context.getString(R.string.txtNotificationGoals).toLowerCase();
                notify_goals = notify_goals.substring(0, 1).toUpperCase() + notify_goals.substring(1);

                // The four league channels share the group "group_liga", so the system settings
                // list them under one heading.
                NotificationChannel channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.GOAL, notify_goals, NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.STARTSTOP, context.getString(R.string.txtNotificationStart) + "/" + context.getString(R.string.txtNotificationEnd), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.HALFTIME, context.getString(R.string.statusId8), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.REDCARD, context.getString(R.string.txtNotificationRedCard), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                // Lineup, cup, euro and international channels exist only when the matching
                // Globals flag is on; the last three are created without a group.
                if (Globals.HasSettingForPushLineup) {
                    channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.LINEUP, context.getString(R.string.txtLiveLineupTitle), NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup("group_liga");
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }

                if (Globals.UseCup) {
                    channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.CUP, context.getString(R.string.txtCupMM), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }

                if (Globals.UseEuro) {
                    channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.CLEL, context.getString(R.string.txtUefa), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }

                if (Globals.UseInternational) {
                    channel = new NotificationChannel(id + NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, context.getString(R.string.txtInternational), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
            }
        } catch (Exception ex) {
        }
    }

    //Register (if not registered before or last registration is older than 3 days) by sending push token to pushserver
    public static void registerPush(final Context context, String tournamentPrefix) {
        //check if sending of push code is needed
        try {
            // The alias is stored globally before the check, so it is set even when no
            // registration is sent.
            Globals.TournamentPrefix = tournamentPrefix;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // "not-found" is a sentinel meaning no token has ever been saved by a successful
            // upload in sentToWanida.
            String existingPush = settings.getString("PUSH_URL", "not-found");
            boolean transfer_ok;
            if (existingPush.equals("not-found")) {
                transfer_ok = true;
            } else {
                long lastPushTime = settings.getLong("PUSH_LAST_TIME", 0);
                // Three days is 3*24*60*60*1000 = 259,200,000 ms, which still fits in an int.
                // Because PUSH_LAST_TIME is saved with up to a day added, the next upload happens
                // between three and four days after the last one.
                transfer_ok = System.currentTimeMillis() - lastPushTime > 3 * 24 * 60 * 60 * 1000;
            }
            if (transfer_ok) {
                sentToWanida(context, tournamentPrefix);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs in three asynchronous stages: Firebase returns the token, the token is subscribed to
     * the topic named by tournamentAlias, and a background thread posts the registration. Only an
     * HTTP 200 reply records the token, so any failure leaves the preferences unchanged and
     * registerPush will try again on its next call.
     */
    public static void sentToWanida(final Context context, final String tournamentAlias) {
        try {
            // Channels are created here as well, so a fresh install has them before any push can
            // arrive.
            createChannels(context);

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> t) {
                    try {
                        // A null task or a null result ends the callback silently, with nothing
                        // saved.
                        if (t == null) return;
                        if (t.getResult() == null) return;

                        if (t.isSuccessful()) {
                            final String token = t.getResult();
                            Globals.log("stw -> " + token);
                            // An empty token is neither subscribed nor uploaded.
                            if (token.equals("")) return;

                            //Subscribe to topic
                            FirebaseMessaging.getInstance().subscribeToTopic(tournamentAlias).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> t) {
                                    try {
                                        if (t != null && t.isSuccessful()) ;
                                    } catch (Exception ex) {
                                    }
                                }
                            });

                            // The network call runs on its own thread, because the completion
                            // listener runs on the main thread, where Android forbids network
                            // access.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    // Send registration token
                                    HttpURLConnection conn = null;
                                    try {
                                        // The integer version code is sent as text and is also
                                        // saved as PUSH_APP_VERSION once the upload succeeds.
                                        String appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

                                        // The payload carries the version code, token, tournament
                                        // alias, push-type bitmask, pro flag and a "1"/"0" root
                                        // flag, plus language and UTC offset, and Gson serializes
                                        // it into the JSON body.
                                        PushAndroid pushAndroid = new PushAndroid();
                                        pushAndroid.a = appVersion;
                                        pushAndroid.b = token;
                                        pushAndroid.c = tournamentAlias;
                                        pushAndroid.d = getPushType(context);
                                        pushAndroid.f = String.valueOf(Globals.IsPro);
                                        pushAndroid.g = (Globals.isDeviceRooted() ? "1" : "0");
                                        pushAndroid.setLanguage(Globals.getLanguage());
                                        pushAndroid.setTimeZone(Globals.getOffsetFromUTC());
                                        String postData = new Gson().toJson(pushAndroid);

                                        URL url = new URL(Globals.PushServerUrl);
                                        conn = (HttpURLConnection) url.openConnection();
                                        // Only the connect timeout is set, at five seconds; the
                                        // response read uses the connection's default.
                                        conn.setConnectTimeout(5000);
                                        conn.setRequestMethod("POST");
                                        conn.setRequestProperty("Accept", "application/json");
                                        conn.setRequestProperty("Content-type", "application/json");
                                        conn.setDoOutput(true);
                                        try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                                            wr.writeBytes(postData);
                                            wr.flush();
                                        }
                                        // Any status other than 200 counts as failure and saves
                                        // nothing.
                                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            //SAVE TO PREFS A) LAST VERSION B) PUSH_URL c) lasttime
                                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("PUSH_APP_VERSION", appVersion);
                                            editor.putString("PUSH_URL", token);
                                            // Adding a random offset of up to 86,400,000 ms, one
                                            // day, spreads later re-registrations from many
                                            // devices over a day instead of a fixed moment.
                                            editor.putLong("PUSH_LAST_TIME", System.currentTimeMillis() + new Random().nextInt(24 * 60 * 60 * 1000));
                                            // commit writes synchronously, which is acceptable
                                            // here because this is already a background thread.
                                            editor.commit();
                                        }
                                    } catch (Exception ex) {
                                        Globals.log(ex);
                                    } finally {
                                        if (conn != null) conn.disconnect();
                                    }
                                }
                            };
                            thread.start();
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Encodes the per-category preferences as a bitmask string. Below O, for example, with league,
     * cup and start/end on but euro and halftime off, the result is 1+2+8 = "11".
     */
    private static String getPushType(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // "31" is all five bits set (1+2+4+8+16), because on O and later filtering is left
                // to the system channels.
                return "31"; //no more local settings
            } else {
                // Bit 1 is LIVE_NOTIFY; each missing preference defaults to true, so a fresh
                // install gives "31" on every version.
                int ret = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true) ? 1 : 0;
                boolean isToSendCup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_CUP", true);
                boolean isToSendEuro = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_EURO", true);
                boolean isToSendStartEnd = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
                boolean isToSendHalfTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_HALFTIME", true);
                if (isToSendCup) ret += 2;
                if (isToSendEuro) ret += 4;
                if (isToSendStartEnd) ret += 8;
                if (isToSendHalfTime) ret += 16;
                return String.valueOf(ret);
            }
        } catch (Exception ex) {
        }
        // Reached only when reading preferences throws, and then reports just the league bit.
        return "1";
    }

    /**
     * Returns a rolling id from 0 to 1000 that is persisted in NOTIFICATION_ID, so ids keep
     * increasing across process restarts and recent notifications do not replace each other.
     */
    private static int getNewNotificationId(Context context) {
        int currentId = 0;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            currentId = settings.getInt("NOTIFICATION_ID", 0);
            currentId++;
            // Wraparound: a stored 1000 becomes 1001 and resets to 0, so the eldest id is reused
            // after 1001 notifications. If the preference read throws, 0 is returned.
            if (currentId > 1000) currentId = 0;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("NOTIFICATION_ID", currentId);
            editor.commit();
        } catch (Exception ex) {
        }
        return currentId;
    }

    //liveTabNo 1=liga, 2=cup, 3=cl, 4=el, 5=uecl
    private static void showNotification(final Context context, Class<?> activityClass, int notificationIcon, String titleText, String contentText, int liveTabNo, String imageToLoad, String ownAdUrl, final NOTIFICATION_CHANNEL_TYPE notificationChannelType, final int enabledMenuOptionCount) {
        try {
            // The same id serves as the notification id and as the PendingIntent request code, so
            // each notification gets its own PendingIntent and keeps its own extras instead of
            // sharing one.
            final int notificationId = getNewNotificationId(context);

            Intent notifyIntent = new Intent(context, activityClass);
            Bundle b = new Bundle();
            b.putBoolean("FROM_NOTIFICATION", true);
            b.putInt("GOTO_LIVETAB_NO", liveTabNo);
            // This global flag is raised as soon as a league notification is prepared, even if
            // posting it later fails.
            if (liveTabNo == LIVETAB_LIGA) Globals.PendingStandingsPullLiga = true;
            // ownAdUrl must not be null. An empty value adds no URL_OWNAD extra.
            if (!ownAdUrl.equals("")) b.putString("URL_OWNAD", ownAdUrl);
            notifyIntent.putExtras(b);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE keeps the extras fixed; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
            // instance of the activity, clearing any activities stacked above it.
            final PendingIntent appIntent = PendingIntent.getActivity(context, notificationId, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

            // Only a placeholder channel; showNotificationFurther replaces it with the typed id on
            // O and later.
            final String channelId = context.getPackageName();
            // The builder is final because the Picasso callbacks finish it later, possibly after
            // this method has returned.
            final NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(notificationIcon)
                            .setContentIntent(appIntent)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(titleText)
                            .extend(wearableExtender) //for wearable
                            .setAllowSystemGeneratedContextualActions(false)
                            .setContentText(contentText);

            // Only the image name comes from the payload. The URL is the logo server's setting and
            // the ".png" extension is fixed here.
            if (!imageToLoad.equals("")) {
                // With the logo server URL from Globals, an image name "123" becomes LogoServerUrl
                // + "123.png".
                String strUrl = Globals.LogoServerUrl + imageToLoad + ".png";

                // Exactly one of the two callbacks removes the target from the set and posts the
                // notification, so a failed logo still produces a notification, only without a
                // large icon.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom loadedFrom) {
                        pendingLogoTargets.remove(this);
                        try {
                            showNotificationFurther(context, notificationChannelType, enabledMenuOptionCount, bmp, builder, channelId, notificationId);
                        } catch (Exception ex1) {
                            Globals.log(ex1);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        pendingLogoTargets.remove(this);
                        showNotificationFurther(context, notificationChannelType, enabledMenuOptionCount, null, builder, channelId, notificationId);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // Picasso's into() must be called on the main thread, while this method may run on
                // the messaging worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {  //MAIN THREAD REQUIRED FOR LOADING IMAGE
                    @Override
                    public void run() {
                        try {
                            // The target is added before load starts, so the strong reference
                            // exists even if Picasso answers at once from its memory cache.
                            pendingLogoTargets.add(target);
                            Team.getPicasso(context).load(strUrl).into(target);
                        } catch (Exception ex1) {
                            // If starting the load throws, the target is released and the
                            // notification is still posted without a logo.
                            pendingLogoTargets.remove(target);
                            Globals.log(ex1);
                            showNotificationFurther(context, notificationChannelType, enabledMenuOptionCount, null, builder, channelId, notificationId);
                        }
                    }
                });
            } else {
                // With no image name there is nothing to wait for, so the notification is posted
                // right away on the calling thread.
                showNotificationFurther(context, notificationChannelType, enabledMenuOptionCount, null, builder, channelId, notificationId);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Finishes and posts the builder prepared by showNotification. It runs once per notification,
     * from the caller's thread when no logo is loaded and from the main thread after a Picasso
     * callback.
     */
    private static void showNotificationFurther(Context context, NOTIFICATION_CHANNEL_TYPE notificationChannelType, int enabledMenuOptionCount, Bitmap bmp, NotificationCompat.Builder builder, String id, int notificationId) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            if (bmp != null) {
                builder.setLargeIcon(bmp);
            }
            // Hides the timestamp, although showNotification set one with setWhen.
            builder.setShowWhen(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setColor(GUIGeneralHelper.getColorFromAttr(context, R.attr.myColorAccent));
                // enabledMenuOptionCount picks the buttons: 0 adds none, 1 adds only Settings, and
                // 2 or more adds the favourite-teams button followed by Settings.
                if (enabledMenuOptionCount > 1) {
                    // The fixed request codes -101 and -100 mean every notification shares these
                    // two PendingIntents; this is harmless because their intents carry no extras.
                    final PendingIntent i = PendingIntent.getActivity(context, -101, new Intent(context.getApplicationContext(), FavoriteTeamsActivity.class), PendingIntent.FLAG_IMMUTABLE);
                    builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtPrefLiveMultiTit), i));
                }
                if (enabledMenuOptionCount > 0) {
                    final PendingIntent i = PendingIntent.getActivity(context, -100, new Intent(context.getApplicationContext(), SettingsActivity.class), PendingIntent.FLAG_IMMUTABLE);
                    builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtMenuSettings), i));
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Rebuilds the id created in createChannels, for example package name plus
                // "REDCARD"; if that channel was never created, Android O and later drops the
                // notification.
                builder.setChannelId(id + notificationChannelType);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationManager.notify(notificationId, builder.build());
            } else {
                // Below O there are no channels, so sound and vibration come from the app's own
                // preferences; an empty RING_TONE leaves the builder's default sound setting in
                // place.
                if (settings.getBoolean("PLAY_SOUND", true)) {
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    String ringTone = settings.getString("RING_TONE", "");
                    if (!ringTone.equals(""))
                        builder.setSound(Uri.parse(ringTone));
                } else {
                    builder.setSound(null);
                }
                if (settings.getBoolean("VIBRATE", true)) {
                    // In an Android vibration pattern the first value is the delay before
                    // vibrating, so this waits 300 ms and then vibrates for 300 ms.
                    builder.setVibrate(new long[]{300, 300});
                } else {
                    builder.setVibrate(null);
                }
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Returns without posting unless POST_NOTIFICATIONS is granted; the O-and-later
                // branch above posts without this check.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                notificationManager.notify(notificationId, builder.build());
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private static <T> void Notify(final Context context, String value, String nid, String activeTeams, Class<T> activityClass, Downloader downloader) {
        try {
            // The cache is patched before any filter runs, so live data stays current even when
            // the notification itself is suppressed.
            patchCacheFile(context, downloader, value, nid);

            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Below O a master switch can block everything, including silent cache updates; on O
            // and later the system channels replace it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                boolean notificationsOn = settings.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", true);
                if (!notificationsOn) return; //android O has deprecated local settings
            }

            // Lazy load: the favourite maps are read from storage only when one of these three is
            // still null.
            if (NotificationFavorites.LigaExcludedMatches == null || NotificationFavorites.CupIncludedMatches == null || NotificationFavorites.EuroIncludedMatches == null)
                NotificationFavorites.loadNotificationFavorites(context);

            // For an own-ad message, value holds "ownad", title and content, and nid is passed on
            // as the URL_OWNAD extra; it must be non-null, since showNotification calls equals on
            // it.
            if (value.startsWith("ownad") && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true)) { //OWN AD
                String[] sa = value.split("\u00a4");
                String title = sa[1];
                String content = sa[2];
                showNotification(context, activityClass, R.drawable.ic_soccer_ball, title, content, LIVETAB_LIGA, "", nid, NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
                return;
            } else if (value.startsWith("custom") && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true)) { //OWN custom notification
                // For a custom message, value supplies the title and nid is shown unchanged as the
                // content text.
                String[] sa = value.split("\u00a4");
                String theMessage = sa[1];
                showNotification(context, activityClass, R.drawable.ic_soccer_ball, theMessage, nid, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
                return;
            } else if (value.equals("silent-live-live")) {  //only silent notifications
                // Silent messages only update a cache file and post nothing; each type maps to the
                // file name that patchCacheFile also uses.
                parseSilentLive(nid, "live", downloader, context);
                return;
            } else if (value.equals("silent-live-cup")) {  //only silent notifications
                parseSilentLive(nid, "cup", downloader, context);
                return;
            } else if (value.equals("silent-live-cl")) {  //only silent notifications
                parseSilentLive(nid, "eurocl", downloader, context);
                return;
            } else if (value.equals("silent-live-el")) {  //only silent notifications
                parseSilentLive(nid, "euroel", downloader, context);
                return;
            } else if (value.equals("silent-live-uecl")) {  //only silent notifications
                parseSilentLive(nid, "eurouecl", downloader, context);
                return;
            } else if (value.equals("gs")) { //Game started
                //START END
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    boolean isToSendLiga = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true);
                    if (!isToSendLiga) return;
                }
                // Start/end messages are gated by LIVE_NOTIFY_START_END on every Android version,
                // even though the STARTSTOP channel exists as well.
                boolean isToSend = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
                if (!isToSend) return;

                // The start/end layout is home id, away id, match id, home name and away name;
                // "ge" also carries the two scores at indexes 5 and 6.
                String[] sa = nid.split("\u00a4");
                String homeId = sa[0];
                String awayId = sa[1];
                String sgid = sa[2];
                String home = sa[3];
                String away = sa[4];

                // The locally known long name wins, and the name from the payload is used only
                // when the lookup returns an empty string.
                String team1 = Team.getTeamLongNameNew(context, homeId);
                if (team1.equals("")) team1 = home;

                String team2 = Team.getTeamLongNameNew(context, awayId);
                if (team2.equals("")) team2 = away;

                // A match mapped to true in LigaExcludedMatches is dropped; one mapped to false
                // passes the favourite check below, because isFavoriteTeam returns true for it.
                if (NotificationFavorites.LigaExcludedMatches.containsKey(sgid) && NotificationFavorites.LigaExcludedMatches.get(sgid))
                    return;
                if (!isFavoriteTeam(context, activeTeams, homeId, awayId, sgid)) return;

                showNotification(context, activityClass, R.drawable.whistle, (String) context.getText(R.string.txtNotificationStart), team1 + " - " + team2, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);

            } else if (value.equals("ge")) { //Game ended
                //START END
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    boolean isToSendLiga = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true);
                    if (!isToSendLiga) return;
                }
                boolean isToSend = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
                if (!isToSend) return;

                String[] sa = nid.split("\u00a4");
                String homeId = sa[0];
                String awayId = sa[1];
                String sgid = sa[2];
                String home = sa[3];
                String away = sa[4];

                String team1 = Team.getTeamLongNameNew(context, homeId);
                if (team1.equals("")) team1 = home;

                String team2 = Team.getTeamLongNameNew(context, awayId);
                if (team2.equals("")) team2 = away;

                if (NotificationFavorites.LigaExcludedMatches.containsKey(sgid) && NotificationFavorites.LigaExcludedMatches.get(sgid))
                    return;
                if (!isFavoriteTeam(context, activeTeams, homeId, awayId, sgid)) return;

                String notifyText = (String) context.getText(R.string.txtNotificationEnd);
                String result = null;
                // Pro users get the final score appended after three spaces, for example "End   2
                // - 1", with sa[5] and sa[6] as the two scores.
                if (Globals.IsPro) result = sa[5] + " - " + sa[6];
                if (result != null) notifyText += "   " + result;

                showNotification(context, activityClass, R.drawable.whistle, notifyText, team1 + " - " + team2, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
            } else if (value.equals("hs")) { //Halftime started
                //HALF TIME
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    boolean isToSendLiga = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true);
                    if (!isToSendLiga) return;
                }
                // Halftime notifications need both the start/end preference and the halftime
                // preference to be on.
                boolean isToSend = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
                if (!isToSend) return;
                boolean isToSendHalfTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_HALFTIME", true);
                if (!isToSendHalfTime) return;

                String[] sa = nid.split("\u00a4");
                String homeId = sa[0];
                String awayId = sa[1];
                String sgid = sa[2];
                String home = sa[3];
                String away = sa[4];

                String team1 = Team.getTeamLongNameNew(context, homeId);
                if (team1.equals("")) team1 = home;

                String team2 = Team.getTeamLongNameNew(context, awayId);
                if (team2.equals("")) team2 = away;

                if (NotificationFavorites.LigaExcludedMatches.containsKey(sgid) && NotificationFavorites.LigaExcludedMatches.get(sgid))
                    return;
                if (!isFavoriteTeam(context, activeTeams, homeId, awayId, sgid)) return;

                showNotification(context, activityClass, R.drawable.whistle, (String) context.getText(R.string.statusId8), team1 + " - " + team2, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
            } else if (value.equals("he")) { //Halftime ended
                //HALF TIME
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    boolean isToSendLiga = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true);
                    if (!isToSendLiga) return;
                }
                boolean isToSend = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
                if (!isToSend) return;
                boolean isToSendHalfTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_HALFTIME", true);
                if (!isToSendHalfTime) return;

                String[] sa = nid.split("\u00a4");
                String homeId = sa[0];
                String awayId = sa[1];
                String sgid = sa[2];
                String home = sa[3];
                String away = sa[4];

                String team1 = Team.getTeamLongNameNew(context, homeId);
                if (team1.equals("")) team1 = home;

                String team2 = Team.getTeamLongNameNew(context, awayId);
                if (team2.equals("")) team2 = away;

                if (NotificationFavorites.LigaExcludedMatches.containsKey(sgid) && NotificationFavorites.LigaExcludedMatches.get(sgid))
                    return;
                if (!isFavoriteTeam(context, activeTeams, homeId, awayId, sgid)) return;

                showNotification(context, activityClass, R.drawable.whistle, (String) context.getText(R.string.statusId9), team1 + " - " + team2, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
            } else {
                // Everything else is an event payload such as a goal, card or lineup; below O a
                // "lineup" type first checks its own preference.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (value.equals("lineup")) {
                        boolean isToSendLineup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_LINEUP", true);
                        if (!isToSendLineup) {
                            return;
                        }
                    }
                }

                // Event layout: home id, away id, two scores, state id, home name, away name,
                // match id, then optional fields whose positions depend on the state id.
                String[] sa = nid.split("\u00a4");
                String homeId = sa[0];
                String awayId = sa[1];
                String result1 = sa[2];
                String result2 = sa[3];
                String stateId = sa[4];
                String homeLongIntl = sa[5];
                String awayLongIntl = sa[6];
                String sgid = sa[7];
                String cancelled = null;
                String imageToLoad = "";
                // Defaults to "cl", so a euro payload without a competition field opens the
                // Champions League tab.
                String competition = "cl";

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    boolean isToSendRedCard = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_RED_CARD", true);
                    // Below O both card types are gated by the LIVE_NOTIFY_RED_CARD preference.
                    if (!isToSendRedCard && stateId.equals("red-card")) {
                        return;
                    }
                    boolean isToSendSecondYellow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_RED_CARD", true);
                    if (!isToSendSecondYellow && stateId.equals("second-yellow")) {
                        return;
                    }
                }

                boolean isLeagueNotification = false;
                boolean isCupNotification = false;
                boolean isEuroNotification = false;
                boolean isInternationalNotification = false;

                // These four state ids count as league events and share the league exclusion list
                // and the favourite-team check.
                if (stateId.equals("1") || stateId.equals("1-lineup") || stateId.equals("red-card") || stateId.equals("second-yellow")) {
                    isLeagueNotification = true;
                    if (NotificationFavorites.LigaExcludedMatches.containsKey(sgid) && NotificationFavorites.LigaExcludedMatches.get(sgid)) return;
                    if (!Team.getTeamLongNameNew(context, homeId).equals("")) homeLongIntl = Team.getTeamLongNameNew(context, homeId);
                    if (!Team.getTeamLongNameNew(context, awayId).equals("")) awayLongIntl = Team.getTeamLongNameNew(context, awayId);

                    if (!isFavoriteTeam(context, activeTeams, homeId, awayId, sgid)) return;
                    // Optional tail: sa[8] is either "del", marking a cancelled goal, or an image
                    // name. With ten or more fields, sa[9] is the image, so [...,"del","x"] gives
                    // cancelled with image "x", and [...,"x"] gives image "x" only.
                    if (sa.length > 8 && sa[8].equals("del")) cancelled = "1";
                    if (sa.length > 9) {
                        imageToLoad = sa[9];
                    } else {
                        if (sa.length > 8 && (!sa[8].equals("del"))) {
                            imageToLoad = sa[8];
                        }
                    }
                } else if (stateId.equals("2")) {
                    isCupNotification = true;

                    Collection<String> activeTeamIds = Team.getActiveTeamIdsAsCollection(context);

                    if (!Team.getTeamLongNameNew(context, homeId).equals("")) homeLongIntl = Team.getTeamLongNameNew(context, homeId);
                    if (!Team.getTeamLongNameNew(context, awayId).equals("")) awayLongIntl = Team.getTeamLongNameNew(context, awayId);

                    // For the cup, an explicit entry in CupIncludedMatches decides on its own;
                    // without one, at least one team must be active and, in the check below, a
                    // favourite in settings.
                    if (NotificationFavorites.CupIncludedMatches.containsKey(sgid)) {
                        if (!NotificationFavorites.CupIncludedMatches.get(sgid)) return;
                    } else {
                        if (!activeTeamIds.contains(homeId) && !activeTeamIds.contains(awayId)) return;
                    }

                    Map<String, Boolean> map = NotificationFavorites.getFavoriteTeamsFromSettings(context);

                    if (!NotificationFavorites.CupIncludedMatches.containsKey(sgid)) {
                        // A null or false value in the favourites map counts as not a favourite,
                        // so both teams must fail for the match to be skipped.
                        if ((map.get(homeId) == null || !map.get(homeId)) && (map.get(awayId) == null || !map.get(awayId)))
                            return;
                    }

                    if (sa.length > 8 && sa[8].equals("del")) cancelled = "1";
                    if (sa.length > 9) {
                        imageToLoad = sa[9];
                    } else {
                        if (sa.length > 8 && (!sa[8].equals("del"))) {
                            imageToLoad = sa[8];
                        }
                    }
                } else if (stateId.equals("4")) {
                    isEuroNotification = true;

                    Collection<String> activeTeamIds = Team.getActiveTeamIdsAsCollection(context);

                    // Euro payloads carry their own team ids at sa[8] and sa[9], which replace the
                    // ids from the first two fields.
                    homeId = sa[8];
                    awayId = sa[9];
                    if (!Team.getTeamLongNameNew(context, homeId).equals("")) homeLongIntl = Team.getTeamLongNameNew(context, homeId);
                    if (!Team.getTeamLongNameNew(context, awayId).equals("")) awayLongIntl = Team.getTeamLongNameNew(context, awayId);

                    if (NotificationFavorites.EuroIncludedMatches.containsKey(sgid)) {
                        if (!NotificationFavorites.EuroIncludedMatches.get(sgid)) return;
                    } else {
                        if (!activeTeamIds.contains(homeId) && !activeTeamIds.contains(awayId)) return;
                    }

                    Map<String, Boolean> map = NotificationFavorites.getFavoriteTeamsFromSettings(context);

                    if (!NotificationFavorites.EuroIncludedMatches.containsKey(sgid)) {
                        if ((map.get(homeId) == null || !map.get(homeId)) && (map.get(awayId) == null || !map.get(awayId)))
                            return;
                    }

                    // Euro fields sit three places later than in league payloads: sa[10] is the
                    // competition, sa[11] is "del" or an image, and sa[12] is the image.
                    if (sa.length > 11 && sa[11].equals("del")) cancelled = "1";
                    if (sa.length > 12) {
                        imageToLoad = sa[12];
                    } else {
                        if (sa.length > 11 && (!sa[11].equals("del"))) {
                            imageToLoad = sa[11];
                        }
                    }
                } else if (stateId.equals("international")) {
                    isInternationalNotification = true;

                    // International events use only the exclusion list: no favourite or
                    // active-team check applies, and a match excluded with true is dropped.
                    if (NotificationFavorites.InternationalExcludedMatches.containsKey(sgid) && NotificationFavorites.InternationalExcludedMatches.get(sgid)) {
                        return;
                    } else {
                        if (!Team.getTeamLongNameNew(context, homeId).equals("")) homeLongIntl = Team.getTeamLongNameNew(context, homeId);
                        if (!Team.getTeamLongNameNew(context, awayId).equals("")) awayLongIntl = Team.getTeamLongNameNew(context, awayId);

                        if (sa.length > 8 && sa[8].equals("del")) cancelled = "1";
                        if (sa.length > 9) {
                            imageToLoad = sa[9];
                        } else {
                            if (sa.length > 8 && (!sa[8].equals("del"))) {
                                imageToLoad = sa[8];
                            }
                        }
                    }
                }

                int icon = R.drawable.ic_soccer_ball;
                String notifyText;
                // Content is always "home - away", using long names when they could be looked up.
                String contentText = homeLongIntl + " - " + awayLongIntl;

                // The lineup title depends on the message type, while the channel for league
                // lineups is chosen later from the "1-lineup" state id.
                if (value.equals("lineup")) {
                    notifyText = context.getResources().getString(R.string.txtLiveLineupTitle);
                    icon = R.drawable.ic_live_lineup;
                } else {
                    // Cancellation takes priority over the card texts, so a cancelled payload
                    // always shows the goal-cancelled title.
                    if (cancelled != null) {
                        notifyText = (String) context.getText(R.string.txtNotificationGoalCancelled);
                    } else if (stateId.equals("red-card")) {
                        icon = R.drawable.card_red_new_notification;
                        notifyText = (String) context.getText(R.string.txtNotificationRedCard);
                    } else if (stateId.equals("second-yellow")) {
                        icon = R.drawable.card_red_new_notification;
                        notifyText = (String) context.getText(R.string.txtNotificationSecondYellowCard);
                    } else {
                        notifyText = (String) context.getText(R.string.txtNotificationGoals);
                    }
                    // Pro users see "Goal   1 - 0"; with an empty first score nothing is appended.
                    if (!result1.equals("")) {
                        if (Globals.IsPro) notifyText += "   " + result1 + " - " + result2;
                    }
                }

                // At most one category flag is set; an unknown state id leaves all four false, and
                // then nothing is shown.
                if (isLeagueNotification) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true)) {
                        // League events go to the LINEUP, REDCARD or GOAL channel and offer two
                        // action buttons; lineup notifications never load a logo.
                        if (stateId.equals("1-lineup")) {
                            showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.LINEUP, 2);
                        } else if (stateId.equals("red-card") || stateId.equals("second-yellow")) {
                            showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_LIGA, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.REDCARD, 2);
                        } else {
                            showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_LIGA, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.GOAL, 2);
                        }
                    }
                } else if (isCupNotification) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_CUP", true)) {
                        showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_CUP, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.CUP, 1);
                    }
                } else if (isEuroNotification) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_EURO", true)) {
                        // Competition "el" opens the EL tab, "cl" or a missing field opens CL, and
                        // any other value opens UECL; all three use the CLEL channel.
                        if (sa.length > 10) competition = sa[10];
                        if (competition.equals("el")) {
                            showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_EL, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                        } else if (competition.equals("cl")) {
                            showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_CL, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                        } else {
                            showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_UECL, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                        }
                    }
                } else if (isInternationalNotification) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_INTERNATIONAL", true)) {
                        // International notifications open the cup tab but use their own channel
                        // and preference.
                        showNotification(context, activityClass, icon, notifyText, contentText, LIVETAB_CUP, imageToLoad, "", NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, 1);
                    }
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Applies an event directly to the cached live-match list, so the app shows the new state
     * without downloading. The file is read, deserialized with Gson, the first entry with the same
     * match id is changed, and the whole list is written back.
     */
    private static void patchCacheFile(Context context, Downloader downloader, String value, String nid) {
        //patch cache file
        try {
            ArrayList<Live> patchedLives;
            String fileName = "live";
            String stateId = "";
            String notifyStateId = "";
            String result1 = "";
            String result2 = "";
            String sgid = "";

            String[] sa = nid.split("\u00a4");

            // Start/end types map to fixed state strings: "gs" to "7", "hs" to "8", "he" to "9"
            // and "ge" to "6". Any other type leaves stateId empty and takes the event path.
            switch (value) {
                //Games starts
                case "gs":
                    stateId = "7";
                    break;
                case "hs":
                    stateId = "8";
                    break;
                case "he":
                    stateId = "9";
                    break;
                case "ge":
                    stateId = "6";
                    break;
                default:
                    break;
            }

            // Start/end payloads keep the match id at index 2 and always patch the "live" file.
            if (!stateId.equals("")) { //patch for games starting or ending
                sgid = sa[2];
            } else { //patch for goals etc.
                result1 = sa[2]; //field 'Result'
                result2 = sa[3];
                notifyStateId = sa[4];
                sgid = sa[7];

                // File choice for events: league and lineup go to "live", cup and international to
                // "cup", euro to the file for its competition. Red cards, second yellows and
                // unknown ids give an empty name and no patch.
                if (notifyStateId.equals("1") || notifyStateId.equals("1-lineup")) {
                    fileName = "live";
                } else if (notifyStateId.equals("2")) {
                    fileName = "cup";
                } else if (notifyStateId.equals("4")) {
                    if (sa.length > 10) {
                        String competition = sa[10];
                        if (competition.equals("el")) {
                            fileName = "euroel";
                        } else if (competition.equals("cl")) {
                            fileName = "eurocl";
                        } else {
                            fileName = "eurouecl";
                        }
                    } else {
                        // A euro payload with no competition field cannot be placed, so no file is
                        // patched.
                        fileName = "";
                    }
                } else if (notifyStateId.equals("international")) {
                    fileName = "cup";
                } else {
                    fileName = "";
                }
            }

            // An empty or null cached list leaves the file untouched.
            if (!fileName.equals("")) {
                patchedLives = new Gson().fromJson(new StringReader(downloader.readFromCacheFile(context, fileName)), new TypeToken<ArrayList<Live>>() {
                }.getType());

                if (patchedLives != null && patchedLives.size() > 0) {
                    for (int i = 0; i < patchedLives.size(); i++) { //for all live games
                        // Stops at the first matching entry; when no entry matches, the list is
                        // still written back unchanged.
                        if (patchedLives.get(i).j.equals(sgid)) { //j .. MatchID
                            if (!stateId.equals("")) patchedLives.get(i).l = stateId; //field 'StateID'
                            if (!result1.equals("")) patchedLives.get(i).f = result1;
                            if (!result2.equals("")) patchedLives.get(i).g = result2;

                            // When lineup pushes are enabled, a lineup event or a game start sets
                            // w to "1".
                            if (Globals.HasSettingForPushLineup) { //show lineups
                                if (notifyStateId.equals("1-lineup") || stateId.equals("7")) {
                                    patchedLives.get(i).w = "1";
                                }
                            }

                            // m is filled only on a game start and n only at the end of halftime,
                            // each with the current UTC time, and only while still empty, so
                            // repeated pushes keep the first time.
                            if (patchedLives.get(i).getM().equals("") && value.equals("gs")) {
                                patchedLives.get(i).m = Globals.getUtcTimeAsShortString();
                            } else if (patchedLives.get(i).getN().equals("") && value.equals("he")) {
                                patchedLives.get(i).n = Globals.getUtcTimeAsShortString();
                            }
                            break;
                        }
                    }
                    // The patched list replaces the cache file as a whole.
                    downloader.writeToCacheFile(context, fileName, new Gson().toJson(patchedLives));
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Returns true for a match explicitly kept, mapped to false in LigaExcludedMatches, or when
     * either team id is among the favourites. Any exception counts as not a favourite.
     */
    private static boolean isFavoriteTeam(Context context, String activeTeams, String homeId, String awayId, String sgid) {
        try {
            if (NotificationFavorites.LigaExcludedMatches.containsKey(sgid)) {
                if (!NotificationFavorites.LigaExcludedMatches.get(sgid)) {
                    return true;
                }
            }
            // The MY_FAVORITE preference wins; the ACTIVE_TEAMS value passed in is used only when
            // MY_FAVORITE has never been stored.
            String token = PreferenceManager.getDefaultSharedPreferences(context).getString("MY_FAVORITE", activeTeams);
            //TeamIds from Settings

            String[] favoriteTeams = FavoriteTeamsActivity.parseStoredValue(token);
            // A null result from parseStoredValue means no favourites, so the method falls through
            // to false.
            if (favoriteTeams != null) {
                for (int i = 0; i < favoriteTeams.length; i++) {
                    if (homeId.equals(favoriteTeams[i])) return true;
                    if (awayId.equals(favoriteTeams[i])) return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Handles silent pushes whose nid is Base64-encoded JSON of a single Live record. Non-null
     * fields of that record overwrite the same fields of every cached entry with the same j, and
     * the file is rewritten. Errors are swallowed without logging, so a bad payload just leaves
     * the cache as it was.
     */
    private static void parseSilentLive(String nid, String cacheFileName, Downloader downloader, Context context) {
        try {
            // Flag 0 selects the default Base64 alphabet and padding, and the bytes become a
            // String in the platform's default charset.
            String decodedString = new String(Base64.decode(nid, 0)); //default flags
            Live live = new Gson().fromJson(decodedString, new TypeToken<Live>() {
            }.getType());

            ArrayList<Live> allLives = new Gson().fromJson(new StringReader(downloader.readFromCacheFile(context, cacheFileName)), new TypeToken<ArrayList<Live>>() {
            }.getType());

            if (allLives != null) {
                for (int i = 0; i < allLives.size(); i++) { //for all live games
                    // No break here, unlike patchCacheFile, so duplicate entries with the same
                    // match id are all updated.
                    if (allLives.get(i).j.equals(live.j)) { //j .. MatchID
                        if (live.f != null) allLives.get(i).f = live.f;
                        if (live.g != null) allLives.get(i).g = live.g;
                        if (live.l != null) allLives.get(i).l = live.l;
                        if (live.m != null) allLives.get(i).m = live.m;
                        if (live.n != null) allLives.get(i).n = live.n;
                        if (live.k != null) allLives.get(i).k = live.k;
                    }
                }
                // Written back whenever the list loaded, even when nothing matched.
                downloader.writeToCacheFile(context, cacheFileName, new Gson().toJson(allLives));
            }
        } catch (Exception ex) {
        }
    }
}

/*
 * Public mutable statics read across the library: the pro flag, feature switches and the push and
 * logo server base URLs, which the test harness repoints at its local server. Also gives logging
 * under one tag and small device facts: a root check, the language, the UTC offset and a UTC
 * timestamp.
 */
package com.renretia.apps.footballgeneral;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide state and settings shared by the football library.
 */
public class Globals {
    private static final String TAG = "footballgeneral";

    /**
     * These statics live only as long as the process: InAppPurchaseHelper sets IsPro from the
     * stored purchase and the harness resets it.
     */
    public static boolean IsPro = false;
    public static boolean PendingStandingsPullLiga = false;
    public static String TournamentPrefix = "";

    // This app's features: lineups, cup, euro and international games.
    public static boolean HasSettingForPushLineup = true;
    public static boolean UseCup = true;
    public static boolean UseEuro = true;
    public static boolean UseInternational = true;

    // The push-registration server and the team-logo server.
    public static String PushServerUrl = "https://push.example/Android/AndroidPush.ashx?myCheck=withEuroANDddsePN";
    public static String LogoServerUrl = "http://logos.example/teamlogodarktheme/";

    public static void log(Exception ex) {
        Log.e(TAG, "", ex);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * True as soon as any listed su or Superuser path exists; paths that do not exist simply count
     * as false.
     */
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's current offset from UTC in minutes.
     */
    public static int getOffsetFromUTC() {
        // getOffset includes daylight saving at this instant; the milliseconds are divided by
        // 60000, e.g. 7200000 at UTC+2 gives 120.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static String getUtcTimeAsShortString() {
        // Gives twelve digits from year to minute in UTC; Locale.US keeps the digits ASCII, the
        // \d{12} shape the tests expect for cached times.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

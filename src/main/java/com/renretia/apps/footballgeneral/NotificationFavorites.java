/*
 * Loads four match-id maps from JSON preferences into public statics, and builds the
 * favourite-team map from the stored team lists. loadNotificationFavorites fills all four maps at
 * once; the tests set LigaExcludedMatches to null after editing the JSON, before the next push.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-match include and exclude choices (match id to Boolean), stored as JSON in the app's
 * preferences, and the favourite teams.
 */
public class NotificationFavorites {
    /**
     * Null until loadNotificationFavorites runs; the liga and international maps list matches to
     * drop, the cup and euro maps matches to take in.
     */
    public static Map<String, Boolean> LigaExcludedMatches;
    public static Map<String, Boolean> CupIncludedMatches;
    public static Map<String, Boolean> EuroIncludedMatches;
    public static Map<String, Boolean> InternationalExcludedMatches;

    public static void loadNotificationFavorites(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        LigaExcludedMatches = readMatches(settings, "LIGA_EXCLUDED_MATCHES");
        CupIncludedMatches = readMatches(settings, "CUP_INCLUDED_MATCHES");
        EuroIncludedMatches = readMatches(settings, "EURO_INCLUDED_MATCHES");
        InternationalExcludedMatches = readMatches(settings, "INTERNATIONAL_EXCLUDED_MATCHES");
    }

    private static Map<String, Boolean> readMatches(SharedPreferences settings, String key) {
        // A missing key reads as "{}", which parses to an empty map.
        Map<String, Boolean> matches = new Gson().fromJson(settings.getString(key, "{}"), new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        // Gson returns null for empty or blank JSON, so this method never returns null.
        return matches != null ? matches : new HashMap<String, Boolean>();
    }

    /**
     * Team id to true for each favourite team; MY_FAVORITE falls back to ACTIVE_TEAMS.
     */
    public static Map<String, Boolean> getFavoriteTeamsFromSettings(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses MY_FAVORITE when it is stored, even as ""; otherwise ACTIVE_TEAMS; otherwise "".
        String stored = settings.getString("MY_FAVORITE", settings.getString("ACTIVE_TEAMS", ""));
        Map<String, Boolean> favorites = new HashMap<>();
        String[] teamIds = FavoriteTeamsActivity.parseStoredValue(stored);
        if (teamIds != null) {
            // Only true is ever stored, so callers test membership with containsKey; a repeated id
            // collapses into one entry.
            for (String teamId : teamIds) favorites.put(teamId, true);
        }
        return favorites;
    }
}

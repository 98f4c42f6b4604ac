/*
 * Looks up team long names from resources and the active team list from preferences, and keeps one
 * shared Picasso image loader.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The league's teams, shipped as the resources team_ids and team_long_names.
 */
public class Team {
    private static Picasso picasso;

    public static String getTeamLongNameNew(Context context, String teamId) {
        String[] ids = context.getResources().getStringArray(R.array.team_ids);
        String[] longNames = context.getResources().getStringArray(R.array.team_long_names);
        // Linear scan that pairs the two arrays by index, so team_long_names must follow the order
        // of team_ids; id "1" matches the first entry.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(teamId)) return longNames[i];
        }
        // An unknown id gives "" rather than null.
        return "";
    }

    /**
     * The team ids stored under ACTIVE_TEAMS.
     */
    public static Collection<String> getActiveTeamIdsAsCollection(Context context) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("ACTIVE_TEAMS", "");
        String[] teamIds = FavoriteTeamsActivity.parseStoredValue(stored);
        // Arrays.asList gives a fixed-size list backed by the array; the empty case is a new,
        // growable ArrayList.
        return teamIds != null ? Arrays.asList(teamIds) : new ArrayList<String>();
    }

    public static synchronized Picasso getPicasso(Context context) {
        // Built once per process from the application context, so holding it keeps no activity
        // alive; synchronized stops two threads from building two loaders.
        if (picasso == null) picasso = new Picasso.Builder(context.getApplicationContext()).build();
        return picasso;
    }
}

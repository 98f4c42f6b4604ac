/*
 * Shows the active teams as a multiple-choice list, ticks those in the favourites map, and
 * rewrites MY_FAVORITE from the ticked rows on every tap. teamIds keeps the ids in list order, so
 * a row position maps back to its team id. parseStoredValue is also the shared parser for both
 * stored comma lists.
 */
package com.renretia.apps.footballgeneral;

import android.app.ListActivity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lets the user choose favourite teams among the active ones; the choice is stored under
 * MY_FAVORITE as comma-separated team ids.
 */
public class FavoriteTeamsActivity extends ListActivity {
    /**
     * Row i of the list shows team teamIds.get(i); filled once in onCreate.
     */
    private final List<String> teamIds = new ArrayList<>();

    /**
     * @return the team ids of a stored ACTIVE_TEAMS or MY_FAVORITE value, null for ""
     */
    public static String[] parseStoredValue(String stored) {
        // Gives null rather than an array, because "".split(",") would give one empty id; callers
        // check for null.
        if (stored.equals("")) return null;
        return stored.split(",");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Boolean> favorites = NotificationFavorites.getFavoriteTeamsFromSettings(this);
        List<String> longNames = new ArrayList<>();
        for (String teamId : Team.getActiveTeamIdsAsCollection(this)) {
            teamIds.add(teamId);
            longNames.add(Team.getTeamLongNameNew(this, teamId));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, longNames));
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // With no MY_FAVORITE stored, the favourites fall back to ACTIVE_TEAMS, so every row
        // starts ticked (12 in the actions test).
        for (int i = 0; i < teamIds.size(); i++) {
            list.setItemChecked(i, favorites.containsKey(teamIds.get(i)));
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Rebuilds the whole choice from the checked positions rather than toggling one id, so the
        // stored string always mirrors the screen; unticking row 0 of 12 stores "2,...,12".
        SparseBooleanArray checked = list.getCheckedItemPositions();
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < teamIds.size(); i++) {
            if (checked.get(i)) chosen.add(teamIds.get(i));
        }
        // An empty choice is stored as "", which parses back to no favourites rather than falling
        // back to ACTIVE_TEAMS.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("MY_FAVORITE", String.join(",", chosen)).apply();
    }
}

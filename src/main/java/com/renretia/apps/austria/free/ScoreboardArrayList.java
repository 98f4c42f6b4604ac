/*
 * Holds standings in a list and returns the first entry whose getF() value equals a given team id.
 */
package com.renretia.apps.austria.free;

import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;

public class ScoreboardArrayList extends ArrayList<Standings> {
    public Standings getFromTeamId(String teamId) {
        for (int i = 0; i < this.size(); i++){
            if (this.get(i).getF().equals(teamId)) return this.get(i);
        }
        // Reached on an empty list or when no entry matches.
        return null;
    }
}

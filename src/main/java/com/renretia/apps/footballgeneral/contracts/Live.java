/*
 * Gson holder for one cached or pushed match, with single-letter field names. getM and getN turn
 * an unset time into "", so callers can test for empty without a null check.
 */
package com.renretia.apps.footballgeneral.contracts;

/**
 * A live match as cached and as sent in silent pushes (short field names as serialised).
 */
public class Live {
    public String f; // home result
    public String g; // away result
    public String j; // match id
    public String k;
    public String l; // state id
    public String m; // start time (UTC)
    public String n; // second half start time (UTC)
    public String w; // "1" when lineups are available

    public String getM() {
        return m == null ? "" : m;
    }

    public String getN() {
        return n == null ? "" : n;
    }
}

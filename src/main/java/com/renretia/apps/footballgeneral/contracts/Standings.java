/*
 * One standings row holding only the team id f, which getF returns as is, null when unset.
 */
package com.renretia.apps.footballgeneral.contracts;

/**
 * A row of the standings.
 */
public class Standings {
    public String f; // team id

    public String getF() {
        return f;
    }
}

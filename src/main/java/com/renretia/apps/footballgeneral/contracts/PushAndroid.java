/*
 * Plain holder for the registration fields: all strings except h, the offset in minutes. The start
 * test checks a, b and c as the server receives them: version "1", the stored PUSH_URL, and
 * "austria".
 */
package com.renretia.apps.footballgeneral.contracts;

/**
 * The push registration sent to the push server, serialised by Gson.
 */
public class PushAndroid {
    public String a; // app version
    public String b; // push token
    public String c; // tournament alias
    public String d; // push type
    public String e; // language
    public String f; // pro
    public String g; // rooted
    public int h;    // offset from UTC in minutes

    public void setLanguage(String language) {
        e = language;
    }

    public void setTimeZone(int offsetFromUtc) {
        h = offsetFromUtc;
    }
}

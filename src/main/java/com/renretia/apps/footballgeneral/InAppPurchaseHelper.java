/*
 * Copies the stored PURCHASED_PRO flag into Globals.IsPro, defaulting to false; the push test sets
 * this flag to get scores in notification titles.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Pro state from the purchase that the app has recorded. This app has no purchase flow of its
 * own, so nothing here records one: without a recorded purchase the user is not pro.
 */
public class InAppPurchaseHelper {
    public static final String PURCHASED_PRO = "PURCHASED_PRO";

    public static void setIsProBeforePush(Context context) {
        Globals.IsPro = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PURCHASED_PRO, false);
    }
}

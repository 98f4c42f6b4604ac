/*
 * Resolves a theme attribute of the context, following references, and returns the resolved colour
 * value from TypedValue.data.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.util.TypedValue;

public class GUIGeneralHelper {
    /**
     * The colour that the context's theme gives the attribute.
     */
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}

/*
 * Delegates to android.util.Base64.decode with the same flags; malformed input throws
 * IllegalArgumentException there.
 */
package com.renretia.utils;

/**
 * Base64 with the flags of Android's Base64 (0 = default).
 */
public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}

/*
 * Thin wrappers over android.util.Log at error, debug and info level, passing the tag and message
 * through unchanged.
 */
package com.lannedor.radioonline.utils;

import android.util.Log;

public class Debug {

    public static void e(String tag, String string) {
        Log.e(tag, string);
    }

    public static void d(String tag, String string) {
        Log.d(tag, string);
    }

    public static void i(String tag, String string) {
        Log.i(tag, string);
    }
}

// Replacement for the Umeng social log helper (can't be had here): android.util.Log with the
// Umeng tag; null messages are allowed.
package com.umeng.socialize.utils;

public class Log {
    private static final String TAG = "umengsocialize";

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}

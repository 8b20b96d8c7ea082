// Replacement for the org.yutils log helper (can't be had here): android.util.Log with a fixed
// tag; null messages are allowed.
package org.yutils.common.utils;

public class Log {
    private static final String TAG = "yutils";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        android.util.Log.e(TAG, String.valueOf(msg), tr);
    }
}

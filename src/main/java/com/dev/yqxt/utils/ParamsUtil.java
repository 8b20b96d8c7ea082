/*
 * Formats a millisecond count as minutes and seconds.
 */
package com.dev.yqxt.utils;

import java.util.Locale;

/**
 * 参数格式化
 */
public class ParamsUtil {

    /**
     * 毫秒转"mm:ss"
     */
    public static String millsecondsToStr(int ms) {
        // Negative input becomes 0; 125000 ms gives "02:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

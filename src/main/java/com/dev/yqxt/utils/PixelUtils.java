/*
 * Converts dp to pixels, rounding by adding 0.5: 10dp at density 1.5 gives 15.
 */
package com.dev.yqxt.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PixelUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

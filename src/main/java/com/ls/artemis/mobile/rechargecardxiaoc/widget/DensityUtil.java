/*
 * Converts dp to pixels with the display density, rounding to nearest.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.widget;

import android.content.Context;

/**
 * dp 与 px 的转换
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 3dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}

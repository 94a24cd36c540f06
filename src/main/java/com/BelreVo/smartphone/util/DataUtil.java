/*
 * Converts dip to pixels with the display density from the context's resources: 10 dip at density
 * 2.0 gives 20.5.
 */
package com.BelreVo.smartphone.util;

import android.content.Context;

public class DataUtil {

    /**
     * Pixels for dipValue density-independent pixels on this screen, plus 0.5 so that a cast to
     * int rounds.
     */
    public static float dip2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }
}

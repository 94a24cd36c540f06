/*
 * Formats a count of seconds as a zero-padded clock string using integer division and remainders;
 * Locale.US keeps the digits ASCII whatever the device locale is.
 */
package com.BelreVo.smartphone.util;

import java.util.Locale;

public class DateUtil {

    /**
     * A number of seconds as "HH:mm:ss", for recording and remaining times: 3725 gives "01:02:05".
     * Hours go past 24 ("25:00:00"); a negative value counts as 0.
     */
    public static String timeForSecond(int second) {
        if (second < 0) {
            second = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }
}

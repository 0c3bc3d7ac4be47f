package com.lorvelia.market.record;

import java.util.Locale;

public class TimeUtil {

    /**
     * A duration in seconds as "mm:ss", or "H:mm:ss" from one hour up: 65 gives "01:05", 3725 gives
     * "1:02:05". Negative values show as "00:00".
     */
    public static String second2Time(int seconds) {
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}

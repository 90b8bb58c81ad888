package com.calravel.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long seconds(long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public static long hours(long hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    public static long days(long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * The station service's air-date format, e.g. 2026-12-10T08:00:00+0000. A new instance each
     * call, since SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getAirDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }
}

package com.calravel.messaging;

import com.calravel.utils.LogUtils;

/**
 * Crash reporting. No crash service is configured, so reports go to the log.
 */
public final class GoogleServices {
    private static final String TAG = GoogleServices.class.getSimpleName();

    private GoogleServices() {
    }

    public static void reportCrash(Throwable throwable) {
        LogUtils.e(TAG, "Crash report", throwable);
    }
}

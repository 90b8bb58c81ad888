/*
 * Static wrappers that hand each tag, message and throwable unchanged to the android.util.Log call
 * of the same name and priority, so the whole app logs through one class.
 */
package com.calravel.utils;

import android.util.Log;

/**
 * The app's logging, as android.util.Log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logs the throwable alone with no message text, unlike the String overload above it.
     */
    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

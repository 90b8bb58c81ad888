package com.calravel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps between runs, in SharedPreferences: the registered user's credentials, the
 * counts behind the tutorial and the rate dialog, and when the app last went to the background.
 */
public final class SavedValues {

    private static final String PREFS = "saved_values";
    private static final String USER_LOGIN = "user_login";
    private static final String USER_PASSWORD = "user_password";
    private static final String APP_VERSION = "app_version";
    private static final String GO_TO_BACKGROUND_TIME = "go_to_background_time";
    private static final String RATE_DIALOG_COUNTER = "rate_dialog_counter";
    private static final String RATE_DIALOG_LAST_SHOW_TIME = "rate_dialog_last_show_time";
    private static final String STARTS_COUNT = "starts_count";
    private static final String FIRST_START = "first_start";

    private static Context sContext;

    private SavedValues() {
    }

    /** Called by each new application before the values are used. */
    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserLogin() {
        return prefs().getString(USER_LOGIN, null);
    }

    public static String getUserPassword() {
        return prefs().getString(USER_PASSWORD, null);
    }

    public static void setUserCredentials(String login, String password) {
        prefs().edit().putString(USER_LOGIN, login).putString(USER_PASSWORD, password).apply();
    }

    /** The version name the rate dialog's counts belong to; empty at first. */
    public static String getAppVersion() {
        return prefs().getString(APP_VERSION, "");
    }

    public static void setAppVersion(String version) {
        prefs().edit().putString(APP_VERSION, version).apply();
    }

    public static long getGoToBackgroundTime() {
        return prefs().getLong(GO_TO_BACKGROUND_TIME, 0);
    }

    public static void setGoToBackgroundTime(long time) {
        prefs().edit().putLong(GO_TO_BACKGROUND_TIME, time).apply();
    }

    public static int getRateDialogCounter() {
        return prefs().getInt(RATE_DIALOG_COUNTER, 0);
    }

    public static void setRateDialogCounter(int counter) {
        prefs().edit().putInt(RATE_DIALOG_COUNTER, counter).apply();
    }

    public static long getRateDialogLastShowTime() {
        return prefs().getLong(RATE_DIALOG_LAST_SHOW_TIME, 0);
    }

    public static void setRateDialogLastShowTime(long time) {
        prefs().edit().putLong(RATE_DIALOG_LAST_SHOW_TIME, time).apply();
    }

    public static int getStartsCount() {
        return prefs().getInt(STARTS_COUNT, 0);
    }

    public static void increaseStartsCount() {
        prefs().edit().putInt(STARTS_COUNT, getStartsCount() + 1).apply();
    }

    /**
     * True only the first time it is asked after installation.
     */
    public static boolean isFirstStart() {
        boolean first = prefs().getBoolean(FIRST_START, true);
        if (first) {
            prefs().edit().putBoolean(FIRST_START, false).apply();
        }
        return first;
    }
}

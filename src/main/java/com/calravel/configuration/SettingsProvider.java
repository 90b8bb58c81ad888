package com.calravel.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.model.rbm.Credentials;
import com.calravel.model.rbm.CredentialsProvider;
import com.calravel.utils.SavedValues;

import java.util.Collections;
import java.util.List;

/**
 * The user's station settings, kept in the current application's SharedPreferences.
 */
public final class SettingsProvider {

    private static final String PREFS = "settings";
    private static final String STATION_ID = "station_id";
    private static final String STATION_NAME = "station_name";
    private static final String SELECTED_TAB_STATION_INDEX = "selected_tab_station_index";

    private static final SettingsProvider INSTANCE = new SettingsProvider();

    /** The registered user's saved login and password. */
    private final CredentialsProvider mCredentialsProvider =
            () -> Credentials.of(SavedValues.getUserLogin(), SavedValues.getUserPassword());

    private SettingsProvider() {
    }

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return BaseApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The user's station in the station service; 0 while none is chosen. */
    public int getStationId() {
        return prefs().getInt(STATION_ID, 0);
    }

    public void setStationId(int stationId) {
        prefs().edit().putInt(STATION_ID, stationId).apply();
    }

    public void setStationName(String name) {
        prefs().edit().putString(STATION_NAME, name).apply();
    }

    /** The stations shown live: the saved station. */
    public List<Integer> getLiveStationIds() {
        return Collections.singletonList(getStationId());
    }

    /** The index, among the live stations, of the one shown. */
    public int getSelectedTabStationIndex() {
        return prefs().getInt(SELECTED_TAB_STATION_INDEX, 0);
    }

    public CredentialsProvider getCredentialsProvider() {
        return mCredentialsProvider;
    }
}

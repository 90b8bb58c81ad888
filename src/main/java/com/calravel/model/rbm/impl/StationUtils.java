package com.calravel.model.rbm.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravel.App;
import com.calravel.model.rbm.data.Station;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

/**
 * Loads the station service's station list and notices when stations' streams change.
 */
public final class StationUtils {

    /** Each station's streams as of the previous load, as JSON keyed by station id. */
    private static final String PREFS = "station_streams";
    private static final Gson GSON = new Gson();

    /**
     * Set true when a load finds a station whose streams differ from those of the previous load;
     * whoever tells the user clears it.
     */
    public static boolean isStreamsChanged;

    private StationUtils() {
    }

    /**
     * The stations the service offers; throws when the service fails.
     */
    public static List<Station> getStations() throws IOException {
        List<Station> stations = App.ctx().model().getRbmApi().getStations();
        SharedPreferences prefs = App.ctx().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Station station : stations) {
            String key = String.valueOf(station.getId());
            String streams = GSON.toJson(station.getStreams());
            String previous = prefs.getString(key, null);
            if (previous != null && !previous.equals(streams)) {
                isStreamsChanged = true;
            }
            editor.putString(key, streams);
        }
        editor.apply();
        return stations;
    }
}

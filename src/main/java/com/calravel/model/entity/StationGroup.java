package com.calravel.model.entity;

import com.calravel.model.rbm.data.Station;

import java.util.List;

/**
 * The live stations the app shows together.
 */
public class StationGroup {
    private final List<Station> mStations;

    public StationGroup(List<Station> stations) {
        mStations = stations;
    }
}

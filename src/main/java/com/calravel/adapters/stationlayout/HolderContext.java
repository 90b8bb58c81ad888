package com.calravel.adapters.stationlayout;

import com.calravel.model.rbm.data.Station;

/**
 * What the rows of one Live list share.
 */
public class HolderContext {
    public final Station station;

    public HolderContext(Station station) {
        this.station = station;
    }
}

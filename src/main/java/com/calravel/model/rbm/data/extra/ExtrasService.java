package com.calravel.model.rbm.data.extra;

import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;

/**
 * Fills in what a segment knows only from where it was loaded.
 */
public class ExtrasService {

    /**
     * Makes the station the segment's parent.
     */
    public static void setupParentInfo(Station station, Segment segment) {
        segment.setParentId(station.getId());
        segment.setParentName(station.getName());
    }
}

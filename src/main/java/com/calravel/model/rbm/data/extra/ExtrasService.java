package com.calravel.model.rbm.data.extra;

import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;

/**
 * Fills in what a segment knows only from where it was loaded.
 */
public class ExtrasService {

    /**
     * The segment keeps nothing of its station: nothing reads it.
     */
    public static void setupParentInfo(Station station, Segment segment) {
    }
}

package com.calravel.adapters.stationlayout;

import com.calravel.App;
import com.calravel.async.AsyncExtra;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;

import java.util.List;

/**
 * An RSS row's segments, loaded once, and its scroll position.
 */
public class RssGridState extends AsyncExtra<List<Segment.ShortInfo>> {
    public final StationLayout stationLayout;
    private final Station mStation;
    /**
     * First visible tile and its left offset in px.
     */
    public int position;
    public int scrollDx;

    public RssGridState(Station station, StationLayout stationLayout) {
        mStation = station;
        this.stationLayout = stationLayout;
    }

    @Override
    protected List<Segment.ShortInfo> load() {
        return App.ctx().model().loadSegments(mStation, stationLayout);
    }
}

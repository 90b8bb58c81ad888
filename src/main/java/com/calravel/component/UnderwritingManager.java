package com.calravel.component;

import com.calravel.App;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.Underwriting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses the banner underwriting to show: each call takes the next of the station's active
 * underwritings that have a banner, starting over after the last.
 */
public class UnderwritingManager {
    public static final String BANNER = "Banner";

    /** Per station id, the index of the banner underwriting to give next. */
    private final Map<Integer, Integer> mNext = new HashMap<>();

    /**
     * The station's next banner underwriting; null when it has none.
     */
    public static Underwriting getNextBannerUnderwriting(Station station) {
        return App.ctx().getUnderwritingManager().next(station);
    }

    /**
     * The banner for the segment details screen: the next one of the selected live station.
     */
    public Underwriting getSegmentBannerUnderwriting() {
        final Station station = App.ctx().model().getLiveSelectedStation();
        return station == null ? null : next(station);
    }

    private synchronized Underwriting next(Station station) {
        final List<Underwriting> banners = new ArrayList<>();
        for (Underwriting underwriting : station.getUnderwritings()) {
            if (underwriting.isActive() && !underwriting.findVisualAdsByStyle(BANNER).isEmpty()) {
                banners.add(underwriting);
            }
        }
        if (banners.isEmpty()) {
            return null;
        }
        final Integer next = mNext.get(station.getId());
        final int index = next == null ? 0 : next % banners.size();
        mNext.put(station.getId(), index + 1);
        return banners.get(index);
    }
}

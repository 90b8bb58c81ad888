package com.calravel.model.rbm.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A sponsor's ad of a station, shown through its visual ads.
 */
public class Underwriting {
    private int id;
    private boolean active;
    private List<VisualAd> visualAds = new ArrayList<>();

    public int getUnderwritingId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The visual ads of that style, in their order.
     */
    public List<VisualAd> findVisualAdsByStyle(String style) {
        List<VisualAd> result = new ArrayList<>();
        for (VisualAd ad : visualAds) {
            if (style.equals(ad.getStyle())) {
                result.add(ad);
            }
        }
        return result;
    }
}

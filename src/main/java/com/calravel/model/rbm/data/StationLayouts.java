package com.calravel.model.rbm.data;

import android.content.Context;

import com.calravel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules over a station's layouts.
 */
public class StationLayouts {
    private static final String PHONE = "Phone";
    private static final String TABLET = "Tablet";

    /**
     * The layout as analytics name it: its type and header title, e.g. "RSS: Local News".
     */
    public static String getNameForAnalytic(StationLayout layout) {
        return layout.getLayoutType() + ": " + layout.getHeaderTitle();
    }

    /**
     * The layouts meant for this kind of device (R.bool.isTablet): those for any device and those
     * configured for it, in their order.
     */
    public static List<StationLayout> selectForConfiguration(List<StationLayout> layouts, Context context) {
        String excluded = context.getResources().getBoolean(R.bool.isTablet) ? PHONE : TABLET;
        List<StationLayout> result = new ArrayList<>(layouts.size());
        for (StationLayout layout : layouts) {
            if (!excluded.equalsIgnoreCase(layout.getConfiguration())) {
                result.add(layout);
            }
        }
        return result;
    }
}

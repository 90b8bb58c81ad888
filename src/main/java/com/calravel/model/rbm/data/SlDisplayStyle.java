package com.calravel.model.rbm.data;

/**
 * A station layout's display style as the station service names it, e.g. "med4x3"; see
 * StationLayout.DisplayStyle for its parts.
 */
public class SlDisplayStyle {
    private String value;

    public SlDisplayStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when each tile spans the screen's width.
     */
    public boolean isFitWidth() {
        return StationLayout.DisplayStyle.parse(value).isFitWidth();
    }
}

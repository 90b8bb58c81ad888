package com.calravel.adapters.stationlayout;

/**
 * A list value with the extra state its row keeps across rebinds (null when it keeps none).
 */
public class ListItem<T> {
    public final T value;
    private final Object mExtra;

    public ListItem(T value, Object extra) {
        this.value = value;
        mExtra = extra;
    }

    public Object getExtra() {
        return mExtra;
    }
}

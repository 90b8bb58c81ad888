package com.calravel.adapters.stationlayout;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.model.rbm.data.StationLayout;

/**
 * A row of the Live list, showing one station layout.
 */
public abstract class Holder extends RecyclerView.ViewHolder {

    protected Holder(@LayoutRes int layout, ViewGroup container) {
        super(LayoutInflater.from(container.getContext()).inflate(layout, container, false));
    }

    public abstract void update(ListItem<StationLayout> item);

    /**
     * Called when the row's view is attached to the window.
     */
    protected void onAttachedToWindow() {
    }

    /**
     * Called when the row's view is detached from the window.
     */
    protected void onDetachedFromWindow() {
    }
}

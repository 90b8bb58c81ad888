package com.calravel.component;

import com.calravel.model.rbm.data.Segment;

/**
 * Told when the player moves on to another on-demand segment.
 */
public interface OnSegmentChangedListener {
    void onSegmentChanged(Segment segment);
}

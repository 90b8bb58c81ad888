package com.calravel.model;

/**
 * The favorites row of a station's Live list.
 */
public interface FavoriteManger {
    boolean isEnabled();

    /**
     * Index of the favorites row in the station's sorted layouts.
     */
    int getLayoutPosition();
}

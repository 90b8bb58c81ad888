/*
 * Answers whether favorites are on and where they sit in the layout by reading a boolean and an
 * integer resource from the application, so the answers depend only on this build's resources.
 */
package com.calravel.model.impl;

import android.app.Application;

import com.calravel.R;
import com.calravel.model.FavoriteManger;
import com.calravel.model.rbm.data.Station;

/**
 * Favorites as this build's resources configure them, the same for every station.
 */
class FavoriteManagerImpl implements FavoriteManger {
    private final Application mApp;

    FavoriteManagerImpl(Application app, Station station) {
        mApp = app;
    }

    @Override
    public boolean isEnabled() {
        // The resource is read again on each call; nothing is cached in a field.
        return mApp.getResources().getBoolean(R.bool.favorites_enabled);
    }

    @Override
    public int getLayoutPosition() {
        return mApp.getResources().getInteger(R.integer.favorites_position);
    }
}

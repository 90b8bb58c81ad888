package com.calravel.player.remote.cast;

import android.content.Context;
import android.util.Log;

import com.annimon.stream.Optional;
import com.google.android.gms.cast.framework.CastContext;

public final class CastHelper {
    private static final String TAG = "CastHelper";

    private CastHelper() {
    }

    /**
     * The Cast framework's shared context; empty where it can't be had: no Google Play services,
     * or no Cast options provider declared in the manifest.
     */
    public static Optional<CastContext> getCastContext(Context context) {
        try {
            return Optional.of(CastContext.getSharedInstance(context));
        } catch (RuntimeException e) {
            Log.i(TAG, "No Cast context: " + e);
            return Optional.empty();
        }
    }
}

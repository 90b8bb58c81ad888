package com.calravel.pra.player.cast;

import com.calravel.R;
import com.calravel.commons.android.app.Res;

public final class CastHelper {
    private CastHelper() {
    }

    /** Whether the app plays through Cast devices (R.bool.castEnabled). */
    public static boolean isEnabled() {
        return Res.bool(R.bool.castEnabled);
    }
}

package com.calravel.pra.nowplaying.model;

import android.content.Context;

/**
 * The app's now-playing component; App makes it and hands it out.
 */
public class NowPlayingService {

    public NowPlayingService(Context context) {
    }
}

package com.calravel.model;

import com.calravel.pra.nowplaying.model.NowPlayingService;
import com.calravel.pra.pbs.passport.PbsPassportManager;

/**
 * The application-wide parts that the app hands out.
 */
public interface AppComponents {

    Model model();

    MetricsModel metrics();

    NowPlayingService nowPlaying();

    PbsPassportManager pbsCove();
}

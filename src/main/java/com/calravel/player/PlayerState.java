package com.calravel.player;

/** What a player reports to its listeners as playback changes. */
public enum PlayerState {
    START_PLAYING, PAUSED, RESUMED, STOPPED
}

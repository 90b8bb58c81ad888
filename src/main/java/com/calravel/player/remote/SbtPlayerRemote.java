package com.calravel.player.remote;

import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerEmpty;

/** A player that plays on another device over a session that connects and ends apart from playback. */
public interface SbtPlayerRemote extends SbtPlayer {
    /** Never connected, so callers play locally instead. */
    SbtPlayerRemote EMPTY = new Empty();

    /** Whether a session with a remote device is connected now. */
    boolean isConnected();

    /** Ends the session, stopping playback on the remote device. */
    void disconnect();

    final class Empty extends SbtPlayerEmpty implements SbtPlayerRemote {
        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void disconnect() {
        }
    }
}

/*
 * Player that does nothing: every command is ignored and every query returns zero, false,
 * STATE_IDLE or SbtMediaSource.EMPTY. SbtPlayer.EMPTY is an instance of it.
 */
package com.calravel.player.base;

import android.view.ViewGroup;

import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

public class SbtPlayerEmpty implements SbtPlayer {
    @Override
    public SbtMediaSource getMediaSource() {
        // Returns EMPTY no matter what was passed to prepare, because prepare discards its
        // argument.
        return SbtMediaSource.EMPTY;
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {

    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {

    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlayWhenReady() {
        return false;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {

    }

    @Override
    public void stop() {

    }

    @PlaybackState
    @Override
    public int getPlaybackState() {
        // Always idle, so callers see a stopped player that has no position, duration or buffer.
        return STATE_IDLE;
    }

    @Override
    public void seekTo(long positionMs) {

    }

    @Override
    public int getLoadingPercentage() {
        return 0;
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {

    }

    @Override
    public void removePlayerListener(PlayerListener listener) {

    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {

    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {

    }

    @Override
    public long getBufferDuration() {
        return 0;
    }

    @Override
    public void next() {

    }

    @Override
    public void setUseController(boolean useController) {

    }

    @Override
    public void prev() {

    }

    @Override
    public long getTimeToLive() {
        return 0;
    }
}

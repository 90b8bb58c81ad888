/*
 * Shared player logic that tracks the current media source, the play-when-ready flag, the visual
 * container and the listeners, and leaves the actual playback to subclass hooks. prepare cancels
 * the previous source and asks the new one to call onSourcePrepared, which starts the internal
 * player if play-when-ready is set. setPlayWhenReady turns flag changes into prepare, resume or
 * pause calls, depending on getPlaybackState.
 */
package com.calravel.player.base;

import android.content.Context;
import android.view.ViewGroup;

import com.calravel.player.PlayerState;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

public abstract class SbtPlayerBase implements SbtPlayer {
    private static final String TAG = SbtPlayerBase.class.getSimpleName();

    /**
     * Starts as EMPTY so that the first prepare and stop can cancel it without a null check.
     */
    private SbtMediaSource mediaSource = SbtMediaSource.EMPTY;

    private ViewGroup visualOutContainer;
    private boolean playWhenReady;

    private MainThreadListeners listeners= new MainThreadListeners();

    public SbtPlayerBase() {
        super();
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        // Cancelling first discards callbacks queued by the old source, so it cannot trigger
        // onSourcePrepared after the switch.
        this.mediaSource.cancel();
        this.mediaSource = mediaSource;
        // The unbound method reference does not capture this player, so the source's weak Holder
        // alone decides whether the callback still runs.
        mediaSource.prepare(this, SbtPlayerBase::onSourcePrepared);
    }

    @Override
    public SbtMediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Unchanged values return early, so repeated calls never trigger a hook twice.
        if (this.playWhenReady == playWhenReady)
            return;

        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            // Only IDLE and READY act. In LOADING or ENDED the flag is just stored, and
            // onSourcePrepared reads it later.
            switch (getPlaybackState()) {
                case STATE_IDLE:
                    doInternalPlayerPrepare();
                    break;
                case STATE_READY:
                    doInternalPlayerResume();
                    break;
            }
        } else {
            // Pausing is only sent in READY; in other states only the flag changes.
            if (getPlaybackState() == SbtPlayer.STATE_READY)
                doInternalPlayerPause();
        }
    }

    @Override
    public void stop() {
        // Only cancels preparation and clears the flag; no hook is called and no listener is
        // notified here.
        mediaSource.cancel();
        playWhenReady = false;
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {
        // Both null or the same container returns here. Null detaches the old container, a first
        // container is attached, and a switch detaches before attaching.
        if (container == visualOutContainer)
            return;

        if (container == null) {
            doInternalViewDetach(visualOutContainer);
        } else if (visualOutContainer == null) {
            doInternalViewAttach(container.getContext(), container);
        } else {
            doInternalViewDetach(visualOutContainer);
            doInternalViewAttach(container.getContext(), container);
        }

        visualOutContainer = container;
    }

    /**
     * Unlike setPlayWhenReady, this sets the flag without calling any hook.
     */
    protected final void syncWithInternalPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    protected final boolean isStarted() {
        // Relies on STATE_IDLE being the lowest constant, so LOADING, READY and ENDED all count as
        // started.
        return getPlaybackState() > STATE_IDLE;
    }

    protected final boolean isLoading() {
        return getPlaybackState() == STATE_LOADING;
    }

    protected final boolean isPlaying() {
        // is playing if "ready" and "playWhenReady"
        return getPlaybackState() == STATE_READY && isPlayWhenReady();
    }

    protected final boolean isPaused() {
        return getPlaybackState() == STATE_READY && !isPlayWhenReady();
    }

    protected abstract void doInternalPlayerPrepare();

    protected abstract void doInternalPlayerResume();

    protected abstract void doInternalPlayerPause();

    /**
     * Runs once the media source resolves; without play-when-ready nothing starts until
     * setPlayWhenReady(true).
     */
    protected void onSourcePrepared() {
        if (playWhenReady)
            doInternalPlayerPrepare();
    }

    protected void doInternalViewAttach(Context context, ViewGroup container) {
        // do nothing
    }

    protected void doInternalViewDetach(ViewGroup container) {
        // do nothing
    }

    /**
     * Returns the aggregate that add and remove update, so subclasses can send any PlayerListener
     * event to every registered listener.
     */
    protected PlayerListener getListener() {
        return listeners;
    }

    protected void fireOnStart() {
        listeners.onStart();
    }

    /**
     * Each state event is sent through onStateUpdated with the matching PlayerState value.
     */
    protected void fireOnPlay() {
        listeners.onStateUpdated(PlayerState.START_PLAYING);
    }

    protected void fireOnPause() {
        listeners.onStateUpdated(PlayerState.PAUSED);
    }

    protected void fireOnResume() {
        listeners.onStateUpdated(PlayerState.RESUMED);
    }

    protected void fireOnStop() {
        listeners.onStateUpdated(PlayerState.STOPPED);
    }

    protected void fireOnCompletion() {
        listeners.onCompletion();
    }

    protected void fireOnError(Object error) {
        listeners.onError(error);
    }

    @Override
    public void next() {
        // do nothing
    }

    @Override
    public void prev() {
        // do nothing
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {
        // do nothing
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {
        // do nothing
    }

    @Override
    public void setUseController(boolean useController) {
        // do nothing
    }

}

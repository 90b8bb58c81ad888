package com.calravel.player;

import android.view.ViewGroup;

import com.calravel.player.base.SbtPlayerEmpty;
import com.calravel.player.stream.icy.IcyReader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SbtPlayer {
    /**
     * Global player configuration.
     * Keep in mind, it's global - means that it will affect all player type instances.
     */
    Config CONFIG = new Config();
   /**
     * <p>The idle state.
     * <p>The player is stopped or playback failed.
     * <p>To restart playback, the player must first be {@link #prepare(SbtMediaSource) prepared} again.
     */
    int STATE_IDLE = 1;
    /**
     * <p/>State indicating that the player is get ready to start playback from current position.
     * This state is entered when player preparation started or player buffering occurs.
     */
    int STATE_LOADING = 2;
    /**
     * <p>The ready state.
     * <p>The player is able to immediately play from its current position.
     * <p>Track fragments may still be downloaded after playback has ended,
     * depending on the player's configuration.
     */
    int STATE_READY = 3;
    /**
     * <p>State indicating that playback has ended.
     */
    int STATE_ENDED = 4;
    /** Constant defining the type of state the player can be in. */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlaybackState {
    }

    /**
     * Shared no-op player. It is always STATE_IDLE and reports SbtMediaSource.EMPTY, so callers
     * can use it instead of null.
     */
    SbtPlayer EMPTY = new SbtPlayerEmpty();

    SbtMediaSource getMediaSource();

    /** Pass null to detach the view. */
    void setVisualOutContainer(ViewGroup container);

    void prepare(SbtMediaSource mediaSource);

    long getPosition();

    long getDuration();

    boolean isPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    void stop();

    /** One of STATE_* */
    @PlaybackState
    int getPlaybackState();

    void seekTo(long positionMs);

    int getLoadingPercentage();

    void addPlayerListener(PlayerListener listener);

    void removePlayerListener(PlayerListener listener);

    void setIcyMetaDataListener(IcyReader.OnMetadataListener listener);

    void setDataTransferListener(SbtPlayer.OnLowPlayingSpeedListener dataTransferListener);

    void next();

    void prev();

    long getTimeToLive();

    void setUseController(boolean useController);

    long getBufferDuration();

    interface PlayerListener {
        void onLoadingChanged(boolean isLoading);

        default void onStart() {
            // do nothing
        }

        void onStateUpdated(PlayerState state);

        void onCompletion();

        void onError(Object error);
    }

    interface OnLowPlayingSpeedListener {

        void onLowPlayingSpeed();
    }

    /**
     * Config class holding the global player settings.
     */
    class Config {
        /**
         * Public mutable field. A change affects every player that reads CONFIG.
         */
        public boolean useCastRemoteFlag = false;

        private String youtubeDevKey;
        private String userAgent;

        Config() {
        }

        public String getYoutubeDevKey() {
            return youtubeDevKey;
        }

        public void setYoutubeDevKey(String youtubeDevKey) {
            this.youtubeDevKey = youtubeDevKey;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }
    }
}

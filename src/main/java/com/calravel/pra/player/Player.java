package com.calravel.pra.player;

import android.content.Context;
import android.net.Uri;

import com.calravel.App;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.player.PlayerState;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayers;
import com.calravel.player.remote.SbtPlayerRemote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The app's audio player. It plays through the local player, or through the cast remote while
 * SbtPlayer.CONFIG.useCastRemoteFlag is set and a cast session is connected. A list given by
 * setSegments plays in turn: when one of its segments ends, the next one starts.
 */
public class Player {
    /** Player events, told on the main thread; a listener overrides the ones it needs. */
    public interface Callback {
        /** An ad starts before the content. */
        default void onPrerollStarted() {
        }

        default void onLoadingChanged(boolean buffering) {
        }

        default void onStateUpdated(PlayerState state) {
        }

        default void onError(Object error) {
        }

        /** The playing item ended and no segment of the list follows it. */
        default void onCompletion() {
        }

        default void onSwitchToLive(Station station) {
        }

        default void onSwitchToOnDemand(Segment segment) {
        }
    }

    private final SbtPlayer mLocal = SbtPlayers.create();
    private SbtPlayerRemote mRemote;
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private final SbtPlayer.PlayerListener mListener = new SbtPlayer.PlayerListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            for (Callback c : mCallbacks) c.onLoadingChanged(isLoading);
        }

        @Override
        public void onStateUpdated(PlayerState state) {
            for (Callback c : mCallbacks) c.onStateUpdated(state);
        }

        @Override
        public void onCompletion() {
            if (!playNextSegment()) {
                for (Callback c : mCallbacks) c.onCompletion();
            }
        }

        @Override
        public void onError(Object error) {
            for (Callback c : mCallbacks) c.onError(error);
        }
    };

    private SbtMediaSource mStream;
    private Segment mSegment;
    private List<Segment> mSegments = new ArrayList<>();
    private String mParentArt;
    private OnSegmentChangedListener mOnSegmentChangedListener;

    private Player() {
        mLocal.addPlayerListener(mListener);
    }

    public static Player create(Context context) {
        return new Player();
    }

    /** The player commands go to now: the cast remote while it is in use, else the local one. */
    private SbtPlayer player() {
        if (SbtPlayer.CONFIG.useCastRemoteFlag) {
            if (mRemote == null) {
                mRemote = SbtPlayers.castOrEmpty();
                mRemote.addPlayerListener(mListener);
            }
            if (mRemote.isConnected()) return mRemote;
        }
        return mLocal;
    }

    /** Plays the segment's audio from its start; parentArt stands in for a segment without art. */
    public void playOnDemand(Segment segment, String parentArt) {
        String subtitle = segment.getProgram() != null ? segment.getProgram().getTitle() : segment.formatAuthors();
        String art = segment.getImageUrl() != null ? segment.getImageUrl() : parentArt;
        mSegment = segment;
        mStream = new SbtMediaSource(Uri.parse(segment.getAudioUrl()), SbtMediaSource.ContentType.ON_DEMAND,
                new SbtMediaInfo(segment.getTitle(), subtitle, art));
        player().prepare(mStream);
        for (Callback c : mCallbacks) c.onSwitchToOnDemand(segment);
        play();
    }

    /** The list whose segments play in turn, each after the one before it ends. */
    public void setSegments(List<Segment> segments, String parentArt) {
        mSegments = new ArrayList<>(segments);
        mParentArt = parentArt;
    }

    /** Starts the segment after the playing one in the list, if there is one. */
    private boolean playNextSegment() {
        int index = mSegments.indexOf(mSegment);
        if (index < 0 || index + 1 >= mSegments.size()) return false;
        Segment next = mSegments.get(index + 1);
        playOnDemand(next, mParentArt);
        if (mOnSegmentChangedListener != null) mOnSegmentChangedListener.onSegmentChanged(next);
        return true;
    }

    /** The source last given to play, or null before any. */
    public SbtMediaSource getStream() {
        return mStream;
    }

    /** True while playing, or while loading in order to play. */
    public boolean isPlaying() {
        return player().isPlayWhenReady();
    }

    public void togglePlayPause() {
        if (isPlaying()) pause();
        else playOrResume();
    }

    /** Resumes a paused stream, or plays the last one again once it ended or was stopped. */
    public void playOrResume() {
        if (mStream == null) return;
        SbtPlayer p = player();
        if (p.getMediaSource() != mStream) p.prepare(mStream);
        else if (p.getPlaybackState() == SbtPlayer.STATE_ENDED) p.stop();
        play();
    }

    private void play() {
        player().setPlayWhenReady(true);
        App.ctx().startMediaService();
    }

    public void pause() {
        player().setPlayWhenReady(false);
    }

    public void stop() {
        player().stop();
    }

    public void seekTo(long positionMs) {
        player().seekTo(positionMs);
    }

    /** Moves by deltaMs milliseconds (back when negative), not before the start. */
    public void seekRelative(long deltaMs) {
        SbtPlayer p = player();
        p.seekTo(Math.max(0, p.getPosition() + deltaMs));
    }

    /** The position in seconds. */
    public long getPosition() {
        return TimeUnit.MILLISECONDS.toSeconds(player().getPosition());
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** Ends the cast session, so that playback goes back to the local player. */
    public void disconnectRemote() {
        if (mRemote != null && mRemote.isConnected()) {
            mRemote.stop();
            mRemote.disconnect();
        }
    }

    public void setOnSegmentChangeListener(OnSegmentChangedListener listener) {
        mOnSegmentChangedListener = listener;
    }
}

/*
 * Plays a media source locally with a MediaPlayer. doInternalPlayerPrepare first waits for the
 * source to resolve its URI, then builds a MediaPlayer and starts asynchronous preparation in
 * STATE_LOADING. onPrepared then moves to STATE_READY and either starts playback or reports a
 * pause, depending on play-when-ready. mState and mBufferedPercent describe the MediaPlayer held
 * in mMediaPlayer, and release resets both.
 */
package com.calravel.player.local;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerBase;

import java.io.IOException;
import java.util.Collections;

/** Plays a source's resolved URI on this device through android.media.MediaPlayer. */
public class SbtPlayerLocal extends SbtPlayerBase {
    private static final String TAG = SbtPlayerLocal.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    @PlaybackState
    private int mState = STATE_IDLE;
    private int mBufferedPercent;

    /** The internal player of the previous source stops at once. */
    @Override
    public void prepare(SbtMediaSource mediaSource) {
        // Releasing before super.prepare stops the old MediaPlayer from playing or calling back
        // while the new source loads.
        release();
        super.prepare(mediaSource);
    }

    @Override
    protected void doInternalPlayerPrepare() {
        SbtMediaSource source = getMediaSource();
        if (!source.isPrepared()) {
            // A stopped source resolves again; onSourcePrepared comes back here.
            if (!source.isPreparing()) source.prepare(this, SbtPlayerLocal::onSourcePrepared);
            return;
        }
        // Drops any MediaPlayer still held, so only one exists at a time.
        release();
        Uri uri = source.getResolvedUri().get();
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mp.setOnPreparedListener(this::onPrepared);
        mp.setOnCompletionListener(p -> {
            // ENDED rather than IDLE keeps hasPosition true, so position and duration can still be
            // read from the finished player.
            mState = STATE_ENDED;
            syncWithInternalPlayWhenReady(false);
            fireOnCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            release();
            syncWithInternalPlayWhenReady(false);
            fireOnError("MediaPlayer error " + what + "/" + extra);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> mBufferedPercent = percent);
        try {
            String agent = CONFIG.getUserAgent();
            // A null map adds no headers; with a user agent configured, the stream requests carry
            // it as User-Agent.
            mp.setDataSource(BaseApp.getInstance(), uri, agent == null
                    ? null : Collections.singletonMap("User-Agent", agent));
        } catch (IOException e) {
            Log.e(TAG, "Can't play " + uri, e);
            // This player was never stored in mMediaPlayer, so it is released here or nothing else
            // would free it.
            mp.release();
            syncWithInternalPlayWhenReady(false);
            fireOnError(e);
            return;
        }
        mMediaPlayer = mp;
        mState = STATE_LOADING;
        // Loading is reported before prepareAsync, so listeners see true ahead of the false that
        // onPrepared sends.
        getListener().onLoadingChanged(true);
        mp.prepareAsync();
    }

    private void onPrepared(MediaPlayer mp) {
        mState = STATE_READY;
        getListener().onLoadingChanged(false);
        if (isPlayWhenReady()) {
            mp.start();
            fireOnStart();
            fireOnPlay();
        } else {
            fireOnPause();
        }
    }

    @Override
    protected void doInternalPlayerResume() {
        mMediaPlayer.start();
        fireOnResume();
    }

    @Override
    protected void doInternalPlayerPause() {
        mMediaPlayer.pause();
        fireOnPause();
    }

    @Override
    public void stop() {
        super.stop();
        release();
        fireOnStop();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
        mBufferedPercent = 0;
    }

    /** The internal player's position is known once it is prepared (READY or ENDED). */
    private boolean hasPosition() {
        return mState == STATE_READY || mState == STATE_ENDED;
    }

    @Override
    public long getPosition() {
        // Before READY there is either no MediaPlayer or one still preparing, so 0 is returned
        // instead of querying it.
        return hasPosition() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return hasPosition() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(long positionMs) {
        // MediaPlayer takes int milliseconds, so the long position is narrowed; calls made before
        // the player is prepared are ignored.
        if (hasPosition()) mMediaPlayer.seekTo((int) positionMs);
    }

    @PlaybackState
    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public int getLoadingPercentage() {
        // The percent from the last buffering update; it is 0 after release.
        return mBufferedPercent;
    }

    @Override
    public long getTimeToLive() {
        return 0;
    }

    @Override
    public long getBufferDuration() {
        return 0;
    }
}

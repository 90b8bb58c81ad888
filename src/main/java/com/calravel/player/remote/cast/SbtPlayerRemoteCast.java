/*
 * Drives playback on a Cast receiver. Every command goes through client(), which fetches the
 * current session's RemoteMediaClient and registers a status callback the first time it sees that
 * client. Status updates then flow into onStatus, which maps the receiver's player state to
 * LOADING, READY, ENDED or IDLE and fires the matching events. mState changes only in onStatus and
 * stop. While no session is connected, the getters return 0 and preparing loads nothing.
 */
package com.calravel.player.remote.cast;

import android.net.Uri;

import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.remote.SbtPlayerRemote;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

/**
 * Plays through the current cast session's remote media client: commands go to the receiver
 * device, and its status updates become this player's state and events.
 */
public class SbtPlayerRemoteCast extends SbtPlayerBase implements SbtPlayerRemote {
    private final CastContext mCastContext;
    /** The client whose status this player follows. */
    private RemoteMediaClient mClient;
    @PlaybackState
    private int mState = STATE_IDLE;

    public SbtPlayerRemoteCast(CastContext castContext) {
        mCastContext = castContext;
    }

    private CastSession session() {
        return mCastContext.getSessionManager().getCurrentCastSession();
    }

    @Override
    public boolean isConnected() {
        CastSession session = session();
        return session != null && session.isConnected();
    }

    @Override
    public void disconnect() {
        mCastContext.getSessionManager().endCurrentSession(true);
    }

    /** The connected session's client, following its status from the first use. */
    private RemoteMediaClient client() {
        RemoteMediaClient client = isConnected() ? session().getRemoteMediaClient() : null;
        // Comparing with mClient registers one callback per client. A new session's client
        // replaces mClient, and the old client's callback, still registered, is muted by the
        // client == mClient check.
        if (client != null && client != mClient) {
            mClient = client;
            client.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    if (client == mClient) onStatus(client);
                }
            });
        }
        return client;
    }

    private void onStatus(RemoteMediaClient client) {
        int old = mState;
        switch (client.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_LOADING:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                mState = STATE_LOADING;
                break;
            // PLAYING and PAUSED both map to READY; the block below uses isPlaying to tell the two
            // apart.
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
                mState = STATE_READY;
                break;
            default:
                // An idle receiver counts as ENDED only when it finished the media; idle for any
                // other reason maps to IDLE.
                mState = client.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED ? STATE_ENDED : STATE_IDLE;
        }
        // Fires only when entering or leaving LOADING. For example, BUFFERING followed by PLAYING
        // sends true and then false, while PLAYING followed by PAUSED sends nothing here.
        if ((old == STATE_LOADING) != (mState == STATE_LOADING))
            getListener().onLoadingChanged(mState == STATE_LOADING);
        // READY fires play or pause on every status update, repeats included, while completion
        // fires once, on entering ENDED.
        if (mState == STATE_READY) {
            syncWithInternalPlayWhenReady(client.isPlaying());
            if (client.isPlaying()) fireOnPlay();
            else fireOnPause();
        } else if (mState == STATE_ENDED && old != STATE_ENDED) {
            syncWithInternalPlayWhenReady(false);
            fireOnCompletion();
        }
    }

    @Override
    protected void doInternalPlayerPrepare() {
        SbtMediaSource source = getMediaSource();
        RemoteMediaClient client = client();
        // Without a connected client the source is not even resolved, so nothing is loaded.
        if (client == null) return;
        if (!source.isPrepared()) {
            if (!source.isPreparing()) source.prepare(this, SbtPlayerRemoteCast::onSourcePrepared);
            return;
        }
        SbtMediaInfo info = source.getSbtMediaInfo();
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        if (info.getTitle() != null) metadata.putString(MediaMetadata.KEY_TITLE, info.getTitle());
        if (info.getSubtitle() != null) metadata.putString(MediaMetadata.KEY_SUBTITLE, info.getSubtitle());
        if (info.getArtUrl() != null) metadata.addImage(new WebImage(Uri.parse(info.getArtUrl())));
        MediaInfo media = new MediaInfo.Builder(source.getResolvedUri().get().toString())
                .setStreamType(source.getContentType() == SbtMediaSource.ContentType.LIVE
                        ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("audio/mpeg")
                .setMetadata(metadata)
                .build();
        // Autoplay starts playback on the receiver; the resulting state and events arrive later
        // through onStatus, not here.
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(media).setAutoplay(true).build());
    }

    @Override
    protected void doInternalPlayerResume() {
        client().play();
    }

    @Override
    protected void doInternalPlayerPause() {
        client().pause();
    }

    @Override
    public void stop() {
        super.stop();
        RemoteMediaClient client = client();
        // The receiver is told to stop only while connected, but mState still becomes IDLE and the
        // stop event still fires without a session.
        if (client != null) client.stop();
        mState = STATE_IDLE;
        fireOnStop();
    }

    @Override
    public void seekTo(long positionMs) {
        RemoteMediaClient client = client();
        if (client != null) client.seek(new MediaSeekOptions.Builder().setPosition(positionMs).build());
    }

    @Override
    public long getPosition() {
        RemoteMediaClient client = client();
        // The position is the client's estimate between status updates, and 0 when not connected.
        return client != null ? client.getApproximateStreamPosition() : 0;
    }

    @Override
    public long getDuration() {
        RemoteMediaClient client = client();
        return client != null ? client.getStreamDuration() : 0;
    }

    @PlaybackState
    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public int getLoadingPercentage() {
        // No buffer level is read from the receiver: this reports 0 while loading and 100
        // otherwise.
        return mState == STATE_LOADING ? 0 : 100;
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

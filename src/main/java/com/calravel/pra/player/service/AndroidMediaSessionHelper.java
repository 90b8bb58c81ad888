/*
 * Bridges the app's Player and an Android MediaSessionCompat in both directions. Commands reaching
 * the session from media buttons, notification actions or controllers go through SessionCallback
 * to the current player. Player events come back through PlayerCallback, which publishes a
 * PlaybackStateCompat with the position and the full action set. ControllerCallback listens on the
 * session's own controller and, on every state or metadata change, rebuilds the foreground
 * notification and keeps the becoming-noisy receiver registered only while buffering or playing.
 * All of this is wired once in the constructor, which also hands the session token to the service.
 */
package com.calravel.pra.player.service;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.common.base.MoreObjects;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.player.PlayerState;
import com.calravel.pra.player.Player;

import java.util.concurrent.TimeUnit;

class AndroidMediaSessionHelper {
    private static final String TAG = "PMA Media Session";

    /**
     * Created once per helper and made active at construction; MediaService exposes it for setting
     * metadata.
     */
    public final MediaSessionCompat session;

    // mutable so that MediaService#setPlayer can swap the player
    Player player;

    /**
     * Callback and flags are set before setActive so the session handles media buttons and
     * transport controls from the moment it becomes active.
     */
    AndroidMediaSessionHelper(MediaService service, Player player) {
        this.session = new MediaSessionCompat(service, TAG);
        this.player = player;

        this.session.setCallback(new SessionCallback());
        this.session.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        this.session.setActive(true);

        // The controller belongs to this same session, so every state or metadata the session
        // publishes reaches ControllerCallback.
        MediaControllerCompat controller = this.session.getController();
        PmaMediaNotificationManager notificationManager = new PmaMediaNotificationManager(service);
        final BecomingNoisyReceiver noisyReceiver = new BecomingNoisyReceiver(service, controller);
        controller.registerCallback(new ControllerCallback(notificationManager, this.session.getSessionToken(), noisyReceiver));

        // Registered on the player given here; later swaps of the player field do not move this
        // callback, which keeps reading position from this player.
        player.addCallback(new PlayerCallback(this.session, player));
        // Publishing the token lets media browser clients connect to this session.
        service.setSessionToken(this.session.getSessionToken());
    }

    static class PlayerCallback implements Player.Callback {
        private final MediaSessionCompat session;
        private final Player player;

        PlayerCallback(MediaSessionCompat session, Player player) {
            this.session = session;
            this.player = player;
        }

        @Override
        public void onPrerollStarted() {
        }

        @Override
        public void onLoadingChanged(boolean buffering) {
            // Buffering wins over everything; otherwise the player's own isPlaying decides between
            // playing and paused.
            session.setPlaybackState(stateBuilder(buffering ? PlaybackStateCompat.STATE_BUFFERING
                    : player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED).build());
        }

        @Override
        public void onStateUpdated(PlayerState state) {
            session.setPlaybackState(stateBuilder(from(state)).build());
        }

        @Override
        public void onError(Object error) {
            session.setPlaybackState(stateBuilder(PlaybackStateCompat.STATE_ERROR)
                    .setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error.toString())
                    .build());
        }

        @Override
        public void onCompletion() {
            session.setPlaybackState(stateBuilder(PlaybackStateCompat.STATE_STOPPED).build());
        }

        /**
         * START_PLAYING and RESUMED both map to playing; any state not listed becomes STATE_NONE.
         */
        private @PlaybackStateCompat.State
        int from(PlayerState state) {
            switch (state) {
                case STOPPED:
                    return PlaybackStateCompat.STATE_STOPPED;
                case PAUSED:
                    return PlaybackStateCompat.STATE_PAUSED;
                case START_PLAYING:
                case RESUMED:
                    return PlaybackStateCompat.STATE_PLAYING;
                default:
                    return PlaybackStateCompat.STATE_NONE;
            }
        }

        /**
         * Every state carries the same action set, including rewind and fast forward, which the
         * notification uses to decide its buttons. The player's position is treated as seconds and
         * converted to milliseconds, so 90 becomes 90000; playback speed is fixed at 1.0.
         */
        private PlaybackStateCompat.Builder stateBuilder(@PlaybackStateCompat.State int state) {
            return new PlaybackStateCompat.Builder()
                    .setActions(
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                    PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                                    PlaybackStateCompat.ACTION_STOP |
                                    PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND |
                                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .setState(state, player.getPosition() * TimeUnit.SECONDS.toMillis(1), 1.0F);
        }

        @Override
        public void onSwitchToLive(Station station) {
        }

        @Override
        public void onSwitchToOnDemand(Segment segment) {
        }
    }

    private static class ControllerCallback extends MediaControllerCompat.Callback {
        private final PmaMediaNotificationManager notificationManager;
        private final MediaSessionCompat.Token token;
        private final BecomingNoisyReceiver noisyReceiver;

        ControllerCallback(
                PmaMediaNotificationManager notificationManager,
                MediaSessionCompat.Token token,
                BecomingNoisyReceiver noisyReceiver) {
            this.notificationManager = notificationManager;
            this.token = token;
            this.noisyReceiver = noisyReceiver;
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            notificationManager.buildAndNotify(token);
            // Playing and buffering both count as active audio for the noisy receiver; every other
            // state unregisters it.
            final int playbackState = state.getState();
            if (playbackState == PlaybackStateCompat.STATE_BUFFERING || playbackState == PlaybackStateCompat.STATE_PLAYING) {
                noisyReceiver.register();
            } else {
                noisyReceiver.unregister();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat state) {
            notificationManager.buildAndNotify(token);
        }
    }

    /**
     * Non-static so each command reads the helper's current player field, which lets
     * MediaService#setPlayer redirect transport controls.
     */
    class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            player.playOrResume();
        }

        @Override
        public void onPause() {
            player.pause();
        }

        @Override
        public void onStop() {
            player.stop();
        }

        @Override
        public void onSeekTo(long positionMs) {
            player.seekTo(positionMs);
        }

        @Override
        public void onFastForward() {
            // Jumps forward 30000 ms; the same step is used for skip-to-next.
            player.seekRelative(TimeUnit.SECONDS.toMillis(30));
        }

        @Override
        public void onRewind() {
            // Jumps back 10000 ms; skip-to-previous reuses it.
            player.seekRelative(-TimeUnit.SECONDS.toMillis(10));
        }

        @Override
        public void onSkipToNext() {
            onFastForward();
        }

        @Override
        public void onSkipToPrevious() {
            onRewind();
        }

        @Override
        public String toString() {
            // Includes the identity hash in hex so separate callback instances can be told apart
            // in logs.
            return MoreObjects.toStringHelper(this)
                    .add("@", Integer.toHexString(this.hashCode()))
                    .add("player", player)
                    .toString();
        }
    }
}

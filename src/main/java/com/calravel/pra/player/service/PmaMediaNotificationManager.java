/*
 * Builds and posts the foreground media notification for a session token, keeping the media
 * service in the foreground during playback. buildAndNotify reads the current playback state and
 * metadata through a fresh controller, lays out rewind, play-or-pause and forward buttons
 * according to the state's action flags, and passes the result to startForeground; when state or
 * metadata is missing nothing is posted. Every button and the dismiss gesture send media-button
 * intents back to the session, and tapping the notification opens the main activity. On Android O
 * and later a low-importance channel is created the first time it is needed.
 */
package com.calravel.pra.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.MainActivity;
import com.calravel.commons.android.app.Res;

import javax.annotation.Nullable;

/**
 * Keeps track of a notification and updates it automatically for a given MediaSession. This is required so that
 * the music service don't get killed during playback.
 */
public class PmaMediaNotificationManager {
    private static final String TAG = PmaMediaNotificationManager.class.getSimpleName();

    /**
     * Notification identifier.
     */
    public static final int NOTIFICATION_ID = 412;

    /**
     * Fixed request code for the content intent; with FLAG_CANCEL_CURRENT each build replaces the
     * previous pending intent under this code.
     */
    private static final int REQUEST_CODE = 501;

    /**
     * Built from the package name plus a fixed suffix when the class loads, so App.ctx() must
     * already be available by then.
     */
    private static final String CHANNEL_ID = App.ctx().getPackageName() + ".channel.Media";

    private final MediaService service;
    private final NotificationManager notificationManager;
    /**
     * Actions are built once and reused for every notification; each delivers its media-button
     * action to the session, for example ACTION_REWIND reaching SessionCallback#onRewind.
     */
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action rewind10Action;
    private final NotificationCompat.Action forward30Action;

    public PmaMediaNotificationManager(MediaService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        this.playAction = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_play,
                Res.str(R.string.cast_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service,
                        PlaybackStateCompat.ACTION_PLAY));

        this.pauseAction = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_pause,
                Res.str(R.string.cast_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service,
                        PlaybackStateCompat.ACTION_PAUSE));

        this.rewind10Action = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_rewind10,
                Res.str(R.string.cast_rewind_10),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service,
                        PlaybackStateCompat.ACTION_REWIND));

        this.forward30Action = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_forward30,
                Res.str(R.string.cast_forward_30),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service,
                        PlaybackStateCompat.ACTION_FAST_FORWARD));

        // Clear any notification left from before
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Nullable
    public Notification getNotification(MediaSessionCompat.Token token) {
        // A new controller is created per call so it reflects the session's latest state; failures
        // during construction surface as runtime exceptions.
        MediaControllerCompat controller = Exceptional.of(() ->
                        new MediaControllerCompat(service, token))
                .getOrThrowRuntimeException();

        PlaybackStateCompat playbackState = controller.getPlaybackState();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();

        // Returning null makes buildAndNotify skip posting, e.g. after a state change but before
        // any metadata has been set.
        if (playbackState == null || mediaMetadata == null) {
            return null;
        }

        // Only STATE_PLAYING shows the pause button; buffering, paused and stopped all show play.
        final boolean playing = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = mediaMetadata.getDescription();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);

        // Counts the actions added so far, which become the compact-view indices.
        int index = 0;

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_REWIND) != 0) { // rev10
            builder.addAction(rewind10Action);
            // Rewind, when present, is always the first action, so the count starts at 1.
            index = 1;
        }

        builder.addAction(playing ? pauseAction : playAction); // play or pause

        index++;

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) { // fwd30
            builder.addAction(forward30Action);
            index++;
        }

        PendingIntent dismissPendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP);

        // The list of indices that represent the items to show in compact view mode
        int[] toShow = Stream.range(0, index).mapToInt(Integer::intValue).toArray();

        // Both the cancel button and swiping the notification away send ACTION_STOP, so dismissing
        // stops playback. Before Android M the accent resource is not used and the color falls
        // back to black.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(toShow)
                .setShowCancelButton(true)
                .setCancelButtonIntent(dismissPendingIntent))
                .setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? Res.color(R.color.player_notification_accent_color)
                        : Color.BLACK)
                .setSmallIcon(R.drawable.ic_radio_white_24dp)
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .setDeleteIntent(dismissPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder.build();
    }

    private void createChannel() {
        // The channel is created only if absent, so its settings are applied once.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = Res.str(R.string.notification_helper_media_player);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{
                    100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, MainActivity.class);
        // SINGLE_TOP reuses the main activity when it is already on top instead of stacking a new
        // one.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(
                service, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Each call posts under the same id, replacing the shown notification and keeping the service
     * in the foreground; a null result leaves the current one unchanged.
     */
    public void buildAndNotify(MediaSessionCompat.Token token) {
        Notification notification = getNotification(token);
        if (notification != null) {
            service.startForeground(NOTIFICATION_ID, notification);
        }
    }

    public void onDestroy() {

    }
}

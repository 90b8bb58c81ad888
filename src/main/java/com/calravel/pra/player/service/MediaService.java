/*
 * Hosts the media session as a MediaBrowserServiceCompat with an empty browse tree. On creation it
 * registers itself with the app, listens for the app-wide close event and builds the session
 * helper; closing the task stops playback and shuts the app down. Static postMediaInfo pushes
 * metadata into the running session, starting the service and retrying after a delay if it is not
 * yet running.
 */
package com.calravel.pra.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.calravel.App;
import com.calravel.pra.player.Player;

import java.util.ArrayList;
import java.util.List;

public class MediaService extends MediaBrowserServiceCompat {

    static final String TAG = MediaService.class.getSimpleName();

    /**
     * Null until the end of onCreate, which is why postMediaInfo checks it.
     */
    AndroidMediaSessionHelper helper;

    private final BroadcastReceiver closeApplicationReceiver = new CloseApplicationReceiver();

    /**
     * Stops the service when the app broadcasts its close event; registered in onCreate and
     * unregistered in onDestroy.
     */
    class CloseApplicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens before the helper exists, so callers reaching the service through
        // the app can briefly see a null helper.
        App.ctx().setMediaService(this);

        // mount service status bar notification
        registerReceiver(closeApplicationReceiver, new IntentFilter(App.CLOSE_APPLICATION_EVENT));
        App.ctx().notification().getPresenter().onViewLifecycleStart();

        this.helper = new AndroidMediaSessionHelper(this, App.getAudioService());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeApplicationReceiver);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops audio and remote playback and clears the notification before stopping the service
        // and closing the app.
        App.getAudioService().stop();
        App.getAudioService().disconnectRemote();
        App.ctx().notification().cancel();

        stopSelf();
        App.close();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren returns no items for it.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    // ~~ hacks for updating state

    @Deprecated
    public MediaSessionCompat getSession() {
        return this.helper.session;
    }

    @Deprecated
    public void setPlayer(Player player) {
        // Only SessionCallback reads this field, so it redirects transport commands;
        // PlayerCallback keeps the player given at construction.
        this.helper.player = player;
    }

    /**
     * Sets metadata on the live session, which also triggers a notification rebuild through the
     * controller callback. If no service is registered it starts one and calls itself again after
     * 2000 ms, repeating until a service is present.
     */
    public static void postMediaInfo(MediaMetadataCompat metadataCompat) {
        // if the service is not running yet, start it and retry a bit later
        App.ctx().getMediaService().executeIfPresent(mediaService -> {
            AndroidMediaSessionHelper helper = mediaService.helper;
            // A registered service whose onCreate has not yet built the helper drops this metadata
            // without retrying.
            if (helper != null) {
                helper.session.setMetadata(metadataCompat);
            }
        }).executeIfAbsent(() -> {
            App.ctx().startMediaService();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                postMediaInfo(metadataCompat);
            }, 2000);
        });
    }
}

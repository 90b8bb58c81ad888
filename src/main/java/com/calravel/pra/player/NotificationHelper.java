package com.calravel.pra.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import com.calravel.App;
import com.calravel.model.rbm.data.Segment;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.pra.player.service.MediaService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The media notification: it shows what the player plays. MediaService builds the notification
 * from its session; this gives the session the playing item's metadata.
 */
public class NotificationHelper {
    private final App mApp;
    private final Presenter mPresenter = new Presenter();

    public NotificationHelper(App app) {
        mApp = app;
    }

    public Presenter getPresenter() {
        return mPresenter;
    }

    /** Removes the notification, taking the media service out of the foreground. */
    @SuppressWarnings("deprecation")
    public void cancel() {
        mApp.getMediaService().executeIfPresent(service -> service.stopForeground(true));
    }

    /** Posts the playing item's title, subtitle and art to the media session. */
    public class Presenter {
        private boolean mStarted;

        /**
         * From now on the metadata of each item the player switches to is posted. The current
         * item's is posted too, after the caller (MediaService.onCreate) has built its session.
         */
        public void onViewLifecycleStart() {
            if (!mStarted) {
                mStarted = true;
                App.getAudioService().addCallback(new SwitchCallback());
            }
            new Handler(Looper.getMainLooper()).post(this::postCurrent);
        }

        private void postCurrent() {
            SbtMediaSource stream = App.getAudioService().getStream();
            if (stream == null) return;
            SbtMediaInfo info = stream.getSbtMediaInfo();
            post(info, null);
            if (info.getArtUrl() != null) {
                ImageLoader.getInstance().loadImage(info.getArtUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap art) {
                        // Only while the same item plays.
                        if (App.getAudioService().getStream() == stream) post(info, art);
                    }
                });
            }
        }

        private void post(SbtMediaInfo info, Bitmap art) {
            MediaService.postMediaInfo(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, info.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, info.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, info.getSubtitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, info.getSubtitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, info.getArtUrl())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, art)
                    .build());
        }
    }

    private class SwitchCallback implements Player.Callback {
        @Override
        public void onSwitchToOnDemand(Segment segment) {
            mPresenter.postCurrent();
        }
    }
}

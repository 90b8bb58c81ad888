package com.calravel.pra.player;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

/** Stand in for the system's session service: controllers get the session's metadata and pause it. */
@Implements(MediaSession.class)
public class SessionRouting {
    private static MediaSession.Callback sCallback;
    private static MediaMetadata sMetadata;

    /** A new session sets its callback first. */
    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        sCallback = callback;
        sMetadata = null;
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        sMetadata = metadata;
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            return sMetadata;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void pause() {
            sCallback.onPause();
        }
    }
}

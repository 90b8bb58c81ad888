package com.calravel.pra.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;

/**
 * Pauses playback through the session's controller when the audio output is about to become
 * noisy, as when headphones are unplugged. It listens only while registered.
 */
class BecomingNoisyReceiver extends BroadcastReceiver {
    private final Context mContext;
    private final MediaControllerCompat mController;
    private boolean mRegistered;

    BecomingNoisyReceiver(Context context, MediaControllerCompat controller) {
        mContext = context;
        mController = controller;
    }

    /** Registering again while registered does nothing. */
    void register() {
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            mRegistered = true;
        }
    }

    void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            mController.getTransportControls().pause();
        }
    }
}

/*
 * Handles media-button broadcasts by reading the attached KeyEvent and, on key-down only, mapping
 * it to a call on the app's audio player. Next and fast-forward both seek 30000 ms forward,
 * previous and rewind both seek 10000 ms back, matching the session's own steps.
 */
package com.calravel.pra.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.calravel.App;
import com.calravel.pra.player.Player;

public class MediaControlReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaControlReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Only ACTION_DOWN is acted on, so a press-and-release pair triggers one command rather
        // than two.
        if (key.getAction() == KeyEvent.ACTION_DOWN) {
            onKeyDown(key.getKeyCode(), key);
        }
    }

    private static boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player is looked up from the app on every key, so it follows whichever player the
        // app currently holds.
        final Player audio = App.getAudioService();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                audio.togglePlayPause();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                audio.playOrResume();
                return true;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                audio.seekRelative(30_000);
                return true;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                audio.stop();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                audio.pause();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                audio.seekRelative(-10_000);
                return true;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                audio.seekRelative(30_000);
                return true;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                audio.seekRelative(-10_000);
                return true;
        }
        // Unlisted key codes are ignored; onReceive does not use the returned flag.
        return false;
    }
}

/*
 * Keeps a play/pause button in step with the app's audio player. A click plays a pending on-demand
 * segment if one is set, and otherwise toggles playback. While the view is attached, a player
 * callback relabels the button on every state change, error and completion. A segment given
 * through setTempAudioSegment is played by the next click only, then cleared.
 */
package com.calravel.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.model.rbm.data.Segment;
import com.calravel.player.PlayerState;
import com.calravel.pra.player.Player;

/**
 * A play/pause button over the app's player ({@link App#getAudioService()}); its label follows
 * the player's state.
 */
public class PlayerControl extends FrameLayout {
    private final Button mButton;
    private Segment mTempSegment;
    private String mTempParentArt;

    /**
     * Each event only relabels the button; the callback is added on attach and removed on detach,
     * so it is registered only while the view is attached.
     */
    private final Player.Callback mPlayerCallback = new Player.Callback() {
        @Override
        public void onStateUpdated(PlayerState state) {
            refresh();
        }

        @Override
        public void onError(Object error) {
            refresh();
        }

        @Override
        public void onCompletion() {
            refresh();
        }
    };

    public PlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.player_control, this);
        mButton = findViewById(R.id.player_play_pause);
        mButton.setOnClickListener(v -> onPlayPause());
        // Labels the button before attach; onAttachedToWindow refreshes again once the callback is
        // in place.
        refresh();
    }

    /**
     * Shows or hides the button whatever the player holds.
     */
    public void forceOnDemandVisibility(boolean visible) {
        Ui.setDisplaying(mButton, visible);
    }

    /**
     * The segment that the next press starts playing.
     */
    public void setTempAudioSegment(Segment segment, String parentArt) {
        mTempSegment = segment;
        mTempParentArt = parentArt;
    }

    public void goPause() {
        App.getAudioService().pause();
        refresh();
    }

    private void onPlayPause() {
        final Player player = App.getAudioService();
        if (mTempSegment != null) {
            player.playOnDemand(mTempSegment, mTempParentArt);
            // Cleared so later clicks toggle playback instead of restarting the same segment.
            mTempSegment = null;
        } else {
            player.togglePlayPause();
        }
        refresh();
    }

    private void refresh() {
        mButton.setText(App.getAudioService().isPlaying() ? R.string.player_control_pause : R.string.player_control_play);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        App.getAudioService().addCallback(mPlayerCallback);
        // This refresh catches state changes made while detached, when no callback was registered.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        App.getAudioService().removeCallback(mPlayerCallback);
        super.onDetachedFromWindow();
    }
}

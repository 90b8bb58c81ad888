/*
 * Checks which internal calls SbtPlayerBase.setPlayWhenReady makes. LoggingPlayer records each
 * prepare, resume and pause call in one string and reports whatever playback state the test puts
 * in its state field.
 */
package com.calravel.player.base;

import static com.calravel.player.SbtPlayer.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SbtPlayerBaseTest {
    /** Logs the internal calls that setPlayWhenReady makes in the state set. */
    static class LoggingPlayer extends SbtPlayerBase {
        String calls = "";
        int state = STATE_IDLE;

        @Override protected void doInternalPlayerPrepare() { calls += "prepare "; }
        @Override protected void doInternalPlayerResume() { calls += "resume "; }
        @Override protected void doInternalPlayerPause() { calls += "pause "; }
        @Override public int getPlaybackState() { return state; }
        @Override public long getPosition() { return 0; }
        @Override public long getDuration() { return 0; }
        @Override public void seekTo(long positionMs) { }
        @Override public int getLoadingPercentage() { return 0; }
        @Override public long getTimeToLive() { return 0; }
        @Override public long getBufferDuration() { return 0; }
    }

    @Test
    public void setPlayWhenReadyActsOnlyOnAChangeAndByState() {
        LoggingPlayer p = new LoggingPlayer();
        // Traced: true while IDLE gives prepare, and the repeated true gives nothing. In READY,
        // false gives pause and true gives resume. In LOADING and ENDED, neither call adds
        // anything, which leaves "prepare pause resume ".
        p.setPlayWhenReady(true);
        p.setPlayWhenReady(true);
        p.state = STATE_READY;
        p.setPlayWhenReady(false);
        p.setPlayWhenReady(true);
        for (int state : new int[]{STATE_LOADING, STATE_ENDED}) {
            p.state = state;
            p.setPlayWhenReady(false);
            p.setPlayWhenReady(true);
        }
        assertEquals("prepare pause resume ", p.calls);
    }
}

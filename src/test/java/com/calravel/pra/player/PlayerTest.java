/*
 * Plays segments through the app's Player and watches MediaService's media session and its
 * foreground notification. Each segment's URL is registered with ShadowMediaPlayer first, so the
 * shadowed media player knows the length of the audio. play starts the service by hand from the
 * intent the player sent, then waits for PLAYING. Every wait polls through
 * StartSupport.awaitCondition, which runs the main looper until the condition holds or the time
 * runs out. The station-service stub is started once for the whole class.
 */
package com.calravel.pra.player;

import static android.os.Looper.getMainLooper;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.calravel.App;
import com.calravel.StartSupport;
import com.calravel.model.rbm.data.Segment;
import com.calravel.pra.player.service.MediaService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRouting.class, SessionRouting.Controller.class, SessionRouting.Controls.class})
public class PlayerTest {
    // Read when each test instance is made, so every test drives the one Player that App gives
    // out.
    private final Player player = App.getAudioService();
    private MediaService service;

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    private static Segment segment(String name, int durationMs) {
        Segment s = new Segment();
        s.setTitle("Title " + name);
        s.setAudioUrl("http://127.0.0.1:18080/audio/" + name + ".mp3");
        // MediaInfo pairs the duration with a preparation delay of 0, so the shadowed player is
        // ready as soon as it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getAudioUrl()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return s;
    }

    /** Robolectric leaves the service that the player starts to the test. */
    private void play(Segment s) {
        player.playOnDemand(s, null);
        Intent started = shadowOf(App.ctx()).getNextStartedService();
        assertEquals(MediaService.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent the player sent, so the service sees the same action and
        // extras as in a real start.
        service = Robolectric.buildService(MediaService.class, started).create().get();
        awaitSession(STATE_PLAYING);
    }

    private void awaitSession(int state) {
        StartSupport.awaitCondition("state " + state, () -> {
            // The state stays null until the service first sets one, and the check allows for
            // that.
            PlaybackStateCompat s = service.getSession().getController().getPlaybackState();
            return s != null && s.getState() == state;
        });
    }

    private void awaitNotification(String title) {
        StartSupport.awaitCondition(title, () -> {
            // The title comes from the notification's extras; String.valueOf turns a missing title
            // into "null" rather than throwing.
            Notification n = shadowOf(service).getLastForegroundNotification();
            return n != null && title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
    }

    @Test
    public void segmentPlaysInTheSessionAndTheNotification() {
        play(segment("a", 600_000));
        assertTrue(player.isPlaying());
        awaitNotification("Title a");
    }

    @Test
    public void loadingEndsInTheStateThePlayerGoesTo() {
        play(segment("f", 600_000));
        List<Integer> states = new ArrayList<>();
        // Registered only after the first segment plays, so states records just the switch to g:
        // BUFFERING first, then PLAYING.
        service.getSession().getController().registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
        player.playOnDemand(segment("g", 600_000), null);
        StartSupport.awaitCondition("playing", () -> states.contains(STATE_PLAYING));
        assertEquals(Arrays.asList(STATE_BUFFERING, STATE_PLAYING), states.subList(0, 2));
    }

    @Test
    public void aBrowserSubscribingToTheRootGetsItsEmptyList() {
        ComponentName name = new ComponentName(App.ctx(), MediaService.class);
        // Built with no intent, and bindService for this name is routed to its onBind, so the
        // browser connects without anything being played.
        service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(App.ctx()).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        // The array lets the connection callback reach the browser that it belongs to, which is
        // being built on this same line.
        browser[0] = new MediaBrowserCompat(App.ctx(), name, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                    @Override
                    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                        loaded.add(children);
                    }
                });
            }
        }, null);
        browser[0].connect();
        StartSupport.awaitCondition("the root's items", () -> !loaded.isEmpty());
        // The root's children are expected to be an empty list.
        assertTrue(loaded.get(0).isEmpty());
    }

    @Test
    public void notificationMediaButtonsSeekInSecondsAndPause() throws Exception {
        play(segment("b", 600_000));
        awaitNotification("Title b");
        // The actions are read in the order rewind, pause, forward.
        Notification.Action[] rewindPauseForward = shadowOf(service).getLastForegroundNotification().actions;
        rewindPauseForward[2].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        // From the start, forward is expected to move the position to 30 and rewind back to 20, so
        // forward moves 30 and rewind 10, in the units getPosition reports.
        assertEquals(30, player.getPosition());
        rewindPauseForward[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(20, player.getPosition());
        rewindPauseForward[1].actionIntent.send();
        awaitSession(STATE_PAUSED);
    }

    @Test
    public void unpluggingHeadphonesPauses() {
        play(segment("c", 600_000));
        // The broadcast that an audio output going away sends; the session is expected to pause.
        App.ctx().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitSession(STATE_PAUSED);
        assertFalse(player.isPlaying());
    }

    @Test
    public void listPlaysInTurnTellingEachChange() {
        // Lasting 1 s, the first segment ends soon, so the list moves on to the second on its own.
        Segment first = segment("d", 1_000);
        Segment second = segment("e", 600_000);
        List<Segment> changes = new ArrayList<>();
        player.setOnSegmentChangeListener(changes::add);
        player.setSegments(Arrays.asList(first, second), null);
        play(first);
        StartSupport.awaitCondition("the change", () -> !changes.isEmpty());
        // The listener is told only of the second segment and not of the first one started by
        // play, and the notification then shows the second segment's title.
        assertEquals(Arrays.asList(second), changes);
        awaitSession(STATE_PLAYING);
        awaitNotification("Title e");
    }
}

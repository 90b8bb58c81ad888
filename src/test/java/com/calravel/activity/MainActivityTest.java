/*
 * Drives MainActivity through Robolectric after the app's start has completed. It covers the
 * first-launch tutorial, the menu and now-playing line, the drawer and back presses, the rate
 * dialog's thresholds, links passed in starter data, and the update dialog. Every test launches
 * through launch, which sets the activity up and then runs a second of looper time so delayed
 * posts settle. Started activities are read from the shadow's queue, and startedActivities empties
 * it so that a later read sees only new intents.
 */
package com.calravel.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.MenuFragment;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.impl.StationUtils;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;
import com.calravel.utils.SavedValues;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once, before any test, so the start's requests find the station service.
     */
    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Before
    public void completedStart() {
        // Each test begins only after App's initialization stream has completed, with the
        // streams-changed flag cleared.
        StartSupport.awaitStartCompleted();
        StationUtils.isStreamsChanged = false;
    }

    /**
     * Adds the starter bundle under InitialActivity.EXTRA_STARTER_DATA only when one is given,
     * then advances the looper one second so work posted with a delay has run before the asserts.
     */
    private static MainActivity launch(Bundle starterData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (starterData != null) {
            intent.putExtra(InitialActivity.EXTRA_STARTER_DATA, starterData);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * The fragment in content_frame is the screen the menu last chose.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<Intent> startedActivities(MainActivity activity) {
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue;
        // calling it just to discard old intents leaves the next call with only what follows.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return started;
    }

    @Test
    public void firstStartShowsTutorialThenMenuAndLiveScreenWithNowPlaying() {
        MainActivity activity = launch(null);
        // On a first launch the tutorial is the first activity started.
        Intent tutorialIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        tutorial.findViewById(R.id.tutorial_close).performClick();
        assertTrue(tutorial.isFinishing());

        // Closing the tutorial finishes it, and the main screen is already showing LiveFragment.
        assertTrue(content(activity) instanceof LiveFragment);
        ListView menu = activity.findViewById(R.id.menu_list);
        // The menu has two entries, and the first (live) is checked.
        assertEquals(2, menu.getCount());
        assertEquals(0, menu.getCheckedItemPosition());

        Segment segment = new Segment();
        // The title carries an HTML entity; the expected text shows it decoded and prefixed with
        // "Now playing: ".
        segment.setTitle("Jazz &amp; Blues");
        MenuFragment.updateNowPlayingOnDemand(segment);
        TextView nowPlaying = activity.findViewById(R.id.menu_now_playing);
        assertEquals(View.VISIBLE, nowPlaying.getVisibility());
        assertEquals("Now playing: Jazz & Blues", nowPlaying.getText().toString());
    }

    /** Runs the drawer's slide, which Robolectric never draws, to its end. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give the slide one second of clock; computeScroll after each step
        // moves the drawer on, since no frame is drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesDrawerThenReturnsLiveThenExitsOnSecondPress() {
        MainActivity activity = launch(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View left = activity.findViewById(R.id.left_drawer);
        ListView menu = activity.findViewById(R.id.menu_list);

        // Item 1 is voice recording; the new fragment receives the menu string as ARG_TITLE and
        // the menu checks position 1.
        menu.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment voice = content(activity);
        assertTrue(voice instanceof VoiceRecordingFragment);
        assertEquals(activity.getString(R.string.main_menu_voice_recording),
                voice.requireArguments().getString(VoiceRecordingFragment.ARG_TITLE));
        assertEquals(1, menu.getCheckedItemPosition());

        activity.showMenu();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(left));
        // With the drawer open, back only closes it and leaves the voice screen in place.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(left));
        assertSame(voice, content(activity));

        // With the drawer closed, back from a non-live screen goes to LiveFragment and checks item
        // 0 again.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(content(activity) instanceof LiveFragment);
        assertEquals(0, menu.getCheckedItemPosition());

        // On the live screen the first press only toasts. After 2100 ms the window has passed, so
        // the next press is again a first press and does not finish; the one right after it does.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Launches with the saved counter and as many starts, and answers the rate dialog if shown. */
    private static boolean rateDialogShown(int counter, int starts, int answer) {
        // Starts are only ever raised here, never lowered, so successive calls must ask for the
        // same or more starts.
        SavedValues.setRateDialogCounter(counter);
        while (SavedValues.getStartsCount() < starts) {
            SavedValues.increaseStartsCount();
        }
        // Cleared so that a dialog from an earlier launch is not taken for this one.
        ShadowAlertDialog.reset();
        MainActivity activity = launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean shown = dialog != null && activity.getString(R.string.rate_app_dialog_title)
                .contentEquals(shadowOf(dialog).getTitle());
        if (shown) {
            // Drains older intents so that the store intent is the first one after the click.
            startedActivities(activity);
            dialog.getButton(answer).performClick();
            shadowOf(getMainLooper()).idle();
            // Only the positive answer opens the store page.
            if (answer == DialogInterface.BUTTON_POSITIVE) {
                Intent market = startedActivities(activity).get(0);
                assertEquals(Uri.parse("market://details?id=com.calravel"), market.getData());
            }
        }
        return shown;
    }

    @Test
    public void rateDialogFollowsStartsThresholdsAndVersion() {
        // With an older saved version, the launch shows no dialog, resets the counter from 1 to 0
        // and stores "4.4.18".
        SavedValues.setAppVersion("4.4.17");
        assertFalse(rateDialogShown(1, 1, 0));
        assertEquals(0, SavedValues.getRateDialogCounter());
        assertEquals("4.4.18", SavedValues.getAppVersion());

        // Counter 0 shows the dialog only once starts exceed 10 (10 no, 11 yes), and answering
        // raises the counter to 1. Counter 1 needs more than 20 starts (20 no, 21 yes, counter 2).
        // At counter 2 even 1000 starts show nothing.
        assertFalse(rateDialogShown(0, 10, 0));
        assertTrue(rateDialogShown(0, 11, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, SavedValues.getRateDialogCounter());
        assertFalse(rateDialogShown(1, 20, 0));
        assertTrue(rateDialogShown(1, 21, DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, SavedValues.getRateDialogCounter());
        assertFalse(rateDialogShown(2, 1000, 0));
    }

    @Test
    public void launchLinksOpenBrowserAndWebScreen() {
        Bundle starterData = new Bundle();
        starterData.putString("InBrowserLink", "example.org/news");
        starterData.putString("InAppLink", "https://example.org/story");
        starterData.putString("gcm.notification.title", "Story");
        Intent browser = null, web = null;
        // Both the browser intent and the WebActivity intent are picked out of everything the
        // launch started.
        for (Intent i : startedActivities(launch(starterData))) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) browser = i;
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WebActivity.class.getName())) web = i;
        }
        assertEquals(Uri.parse("http://example.org/news"), browser.getData());

        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("Story", webActivity.getTitle().toString());
        WebView page = (WebView) ((ViewGroup) webActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/story", shadowOf(page).getLastLoadedUrl());
    }

    private MainActivity mLaunched;

    /** Launches with the app installed at that version, runs the update check to its end and gives its dialog, or null. */
    private AlertDialog updateDialog(String installedVersion) {
        // Sets the versionName the package manager reports, which the update check compares with
        // the served version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.calravel").versionName = installedVersion;
        ShadowAlertDialog.reset();
        // The launch runs with the io scheduler held, and then one round of queued io work and the
        // looper runs, so the check's result reaches the screen. mLaunched keeps the activity for
        // reading its started intents.
        mLaunched = StartSupport.withHeldIo(1, () -> launch(null));
        String title = mLaunched.getString(R.string.update_dialog_title);
        // Only a dialog titled as the update dialog counts; any other is skipped, and null means
        // none was shown.
        return (AlertDialog) ShadowAlertDialog.getShownDialogs().stream()
                .filter(dialog -> title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())).findFirst().orElse(null);
    }

    @Test
    public void aNewerServedVersionOffersTheStoreAndTheSameVersionNothing() {
        // An installed version equal to the served one gives no dialog; an older one gives a
        // dialog whose positive button opens the store page.
        assertNull(updateDialog("4.4.18"));
        AlertDialog dialog = updateDialog("4.4.9");
        startedActivities(mLaunched);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.calravel"), startedActivities(mLaunched).get(0).getData());
    }
}

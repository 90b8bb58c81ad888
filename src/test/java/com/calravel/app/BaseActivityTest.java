/*
 * Tests how screens built on the app's base activity react to the app's start state and to time
 * spent in the background. One test opens a screen before start has completed under an unbranded
 * app, and expects the screen to finish and start InitialActivity. The other test leaves the app
 * and returns through returnAfter with a backdated leave time. Only an absence longer than two
 * hours reopens MainActivity.
 */
package com.calravel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calravel.App;
import com.calravel.AppStartTest;
import com.calravel.StartSupport;
import com.calravel.activity.InitialActivity;
import com.calravel.activity.MainActivity;
import com.calravel.activity.TutorialActivity;
import com.calravel.utils.SavedValues;
import com.calravel.utils.TimeUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Test
    @Config(application = AppStartTest.UnbrandedApp.class)
    public void screenOpenedBeforeStartCompletedHandsOverToInitialActivity() {
        // setup() runs create, start and resume, so the handover has already happened when get()
        // returns.
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(InitialActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaves the app from the screen, backdates the time it left by that much, and comes back. */
    private static Intent returnAfter(ActivityController<TutorialActivity> screen, long millis) {
        screen.pause().windowFocusChanged(false).stop();
        // The time is written after stop() and before restart(), so the return sees a leave time
        // that lies millis in the past.
        SavedValues.setGoToBackgroundTime(System.currentTimeMillis() - millis);
        screen.restart().start().resume();
        // This is null when the return started no activity.
        return shadowOf(App.ctx()).getNextStartedActivity();
    }

    @Test
    public void returnAfterTwoHoursInBackgroundReopensMainActivity() {
        StartSupport.awaitStartCompleted();
        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class).setup();
        // One minute short of two hours starts nothing.
        assertNull(returnAfter(screen, TimeUtils.hours(2) - TimeUtils.seconds(60)));
        // One minute past two hours reopens the main screen.
        Intent main = returnAfter(screen, TimeUtils.hours(2) + TimeUtils.seconds(60));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly these two, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }
}

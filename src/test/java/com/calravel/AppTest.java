/*
 * Checks App's user agent and device installation id, and its restart path, under Robolectric with
 * the station service brought up once by the static block. The id test shows the id survives a
 * second App instance on the same base context but follows the secure Android id. The restart test
 * runs the looper for the toast, then polls until the relaunch intent appears.
 */
package com.calravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.calravel.activity.InitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static { StartSupport.serviceUp(); }

    @Test
    public void userAgentAndInstallationId() {
        // Built from the same parts App appends, for example "calravel/<version> (<model>; Android
        // <release>)"; the leading space makes the check match a whole suffix.
        String flavor = "calravel/" + App.getApplicationVersion() + " (" + Build.MODEL + "; Android "
                + Build.VERSION.RELEASE + ")";
        assertTrue(App.getUserAgent().endsWith(" " + flavor));
        App app = App.ctx();
        String id = app.getDeviceInstallationId();
        assertEquals(id, app.getDeviceInstallationId());
        App again = new App();
        // A bare App has no base context, so attachBaseContext is called by reflection with the
        // first App's one; both then read the same settings, and equal ids show the id does not
        // depend on the instance.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, again, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals(id, again.getDeviceInstallationId());
        // Changing ANDROID_ID must change the id, so the id is not fixed once made.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertNotEquals(id, app.getDeviceInstallationId());
    }

    @Test
    public void restartToastsClosesAndRelaunches() {
        // Set to true first so that the false read afterwards shows restart cleared it.
        App.setApplicationRunning(true);
        App.restart(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Restarting...", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isApplicationRunning());
        assertTrue(shadowOf(App.ctx()).getBroadcastIntents().stream()
                .anyMatch(i -> App.CLOSE_APPLICATION_EVENT.equals(i.getAction())));
        Intent[] next = new Intent[1];
        // The relaunch comes later, so the wait polls; the array cell carries the intent out of
        // the lambda.
        StartSupport.awaitCondition("the relaunch", () -> (next[0] = shadowOf(App.ctx()).getNextStartedActivity()) != null);
        assertEquals(InitialActivity.class.getName(), next[0].getComponent().getClassName());
    }
}

package com.calravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.calravel.activity.InitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static { StartSupport.serviceUp(); }

    @Test
    public void userAgentAndInstallationId() {
        String flavor = "calravel/" + App.getApplicationVersion() + " (" + Build.MODEL + "; Android "
                + Build.VERSION.RELEASE + ")";
        assertTrue(App.getUserAgent().endsWith(" " + flavor));
        String id = App.ctx().getDeviceInstallationId();
        int hash = App.ctx().getPackageName().hashCode();
        assertTrue(id, id.matches(Long.toHexString(hash >= 0 ? hash : (long) Integer.MAX_VALUE - hash) + "_[0-9a-f]+"));
        assertEquals(id, App.ctx().getDeviceInstallationId());
    }

    @Test
    public void restartToastsClosesAndRelaunches() {
        App.setApplicationRunning(true);
        App.restart(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Restarting...", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isApplicationRunning());
        assertTrue(shadowOf(App.ctx()).getBroadcastIntents().stream()
                .anyMatch(i -> App.CLOSE_APPLICATION_EVENT.equals(i.getAction())));
        Intent[] next = new Intent[1];
        StartSupport.awaitCondition("the relaunch", () -> (next[0] = shadowOf(App.ctx()).getNextStartedActivity()) != null);
        assertEquals(InitialActivity.class.getName(), next[0].getComponent().getClassName());
    }
}

package com.calravel.commons.android.app;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stationservice.StationServiceStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    static {
        StationServiceStub.start();
    }

    @Test
    public void runsOncePerKeyWhileItsContextIsRegistered() {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication());
        Object key = new Object();
        int[] runs = {0};
        Scheduler scheduler = Scheduler.getDefault();
        scheduler.register(context);
        scheduler.schedulePeriodically(context, key, () -> runs[0]++, 10, 100);
        scheduler.schedulePeriodically(context, key, () -> runs[0] += 100, 10, 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(210));
        assertEquals(3, runs[0]);

        scheduler.unregister(context);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, runs[0]);
        scheduler.register(context);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, runs[0]);
    }
}

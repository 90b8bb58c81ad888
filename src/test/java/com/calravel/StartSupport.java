package com.calravel;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stationservice.StationServiceStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests that go through the app's start: the station service's stand-in, and bounded
 * waits that run the paused main looper while the start goes on in the background.
 */
public final class StartSupport {
    private static final long TIMEOUT_MS = 20_000;

    private StartSupport() {
    }

    /** Starts the station-service stub (once) with its data as shipped. */
    public static void serviceUp() {
        StationServiceStub.start();
        StationServiceStub.reset();
    }

    /** Runs the main looper until App's initialization stream completes. */
    public static void awaitStartCompleted() {
        awaitCondition("the start to complete", () -> App.ctx().getInitialization().hasComplete());
    }

    /** Runs the main looper until the activity starts another one, and returns that intent. */
    public static Intent awaitNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        awaitCondition("a next activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
    public static void awaitCondition(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs start with the io scheduler held, so that what it queues there waits; then, rounds times,
     * runs what is queued and the main looper after it. Gives what start gave.
     */
    public static <T> T withHeldIo(int rounds, Supplier<T> start) {
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            T started = start.get();
            for (int round = 0; round < rounds; round++) {
                io.triggerActions();
                shadowOf(getMainLooper()).idle();
            }
            return started;
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }
}

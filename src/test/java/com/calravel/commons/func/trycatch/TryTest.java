package com.calravel.commons.func.trycatch;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class TryTest {
    private final AtomicInteger mCalls = new AtomicInteger();

    /** Fails until the given call, then returns the call's number. */
    private Integer failUntil(int call) throws IOException {
        if (mCalls.incrementAndGet() < call) throw new IOException();
        return call;
    }

    @Test
    public void tryHoldsTheValueOrTheException() {
        assertEquals(Integer.valueOf(4), Try.of(() -> 4).orNull());
        IOException e = new IOException();
        Try<Void> failed = Try.run(() -> { throw e; });
        assertTrue(failed instanceof Failure && failed.getException() == e && failed.orNull() == null);
        try {
            failed.get();
            fail();
        } catch (Exception thrown) {
            assertSame(e, thrown);
        }
    }

    @Test(expected = AssertionError.class)
    public void errorsAreNotCaught() {
        Try.of(() -> { throw new AssertionError(); });
    }

    @Test
    public void retryLoopRetriesStopsAndResets() throws Exception {
        assertEquals(Integer.valueOf(3), new FailureProof.RetryLoop(3).applyOrThrow(() -> failUntil(3)).get());
        mCalls.set(0);
        assertTrue(new FailureProof.RetryLoop(5).onFail(e -> mCalls.get() == 2).apply(() -> failUntil(9)).isFailure());
        assertEquals(2, mCalls.get());
        mCalls.set(0);
        // Three failures slower than the success time each start the count again; then 2 more.
        new FailureProof.RetryLoop(2).successTime(50).apply(() -> {
            if (mCalls.get() < 3) Thread.sleep(150);
            return failUntil(9);
        });
        assertEquals(5, mCalls.get());
    }

    @Test(expected = NullPointerException.class)
    public void noAttemptsThrowNull() throws Exception {
        new FailureProof.RetryLoop(0).applyOrThrow(() -> 1);
    }
}

/*
 * Tests Try, which holds a call's value or its exception, and FailureProof.RetryLoop, which reruns
 * a failing call. failUntil counts calls in the shared mCalls, so the counter is reset before each
 * new loop.
 */
package com.calravel.commons.func.trycatch;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class TryTest {
    private final AtomicInteger mCalls = new AtomicInteger();

    /** Fails until the given call, then returns the call's number. */
    private Integer failUntil(int call) throws IOException {
        // Call n fails while the counter is below n. For example, failUntil(3) fails on calls 1
        // and 2 and returns 3 on call 3.
        if (mCalls.incrementAndGet() < call) throw new IOException();
        return call;
    }

    @Test
    public void tryHoldsTheValueOrTheExceptionButNotErrors() {
        assertEquals(Integer.valueOf(4), Try.of(() -> 4).orNull());
        IOException e = new IOException();
        Try<Void> failed = Try.run(() -> { throw e; });
        assertTrue(failed instanceof Failure && failed.getException() == e && failed.orNull() == null);
        assertSame(e, assertThrows(IOException.class, failed::get));
        // Errors are not captured: the AssertionError escapes from Try.of itself.
        assertThrows(AssertionError.class, () -> Try.of(() -> { throw new AssertionError(); }));
    }

    @Test
    public void retryLoopRetriesStopsAndResets() throws Exception {
        // Three attempts are exactly enough for failUntil(3) to succeed.
        assertEquals(Integer.valueOf(3), new FailureProof.RetryLoop(3).applyOrThrow(() -> failUntil(3)).get());
        mCalls.set(0);
        // onFail returns true after the second call, which ends the loop early even though five
        // attempts were allowed.
        assertTrue(new FailureProof.RetryLoop(5).onFail(e -> mCalls.get() == 2).apply(() -> failUntil(9)).isFailure());
        // The count of 2 shows that no attempt ran after onFail stopped the loop.
        assertEquals(2, mCalls.get());
        mCalls.set(0);
        // Three slow failures each restart the count; then 2 more.
        new FailureProof.RetryLoop(2).successTime(50).apply(() -> {
            if (mCalls.get() < 3) Thread.sleep(150);
            return failUntil(9);
        });
        assertEquals(5, mCalls.get());
        // No attempt leaves a null exception, which applyOrThrow throws as NullPointerException.
        assertThrows(NullPointerException.class, () -> new FailureProof.RetryLoop(0).applyOrThrow(() -> 1));
    }
}

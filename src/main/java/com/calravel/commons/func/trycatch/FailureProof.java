/*
 * Runs a Callable again and again until it succeeds, wrapping each attempt in a Try. A RetryLoop
 * is set up fluently with onFail and successTime before calling apply or applyOrThrow.
 */
package com.calravel.commons.func.trycatch;

import com.google.common.base.Function;

import java.util.concurrent.Callable;

public interface FailureProof {
  class RetryLoop implements FailureProof {
    private final int mMaxAttemptsCount;
    private Function<Exception, Boolean> mOnFail;
    private long mMinSuccessTime;

    public RetryLoop(int maxTries) {
      mMaxAttemptsCount = maxTries;
    }

    /**
     * The seed failure makes the loop run at least once whenever maxTries is positive. A failed
     * attempt that ran longer than mMinSuccessTime restores the full attempt count, and onFail
     * returning TRUE stops the loop at once. With 3 tries and quick failures, the callable runs
     * three times and the last failure is returned.
     */
    public <T> Try<T> apply(Callable<T> tCallable) {
      int iter = mMaxAttemptsCount;
      Try<T> result = Try.failure(null);
      while (iter > 0 && result.isFailure()) {
        long start = System.currentTimeMillis();
        result = Try.of(tCallable);
        iter--;
        if (result.isFailure()) {
          if (mMinSuccessTime > 0 && System.currentTimeMillis() - start > mMinSuccessTime)
            iter = mMaxAttemptsCount;
          if (mOnFail != null)
            if (mOnFail.apply(result.getException()) == Boolean.TRUE)
              iter = 0;
        }
      }
      return result;
    }

    public <T> Success<T> applyOrThrow(Callable<T> tCallable) throws Exception {
      final Try<T> result = apply(tCallable);
      if (!result.isSuccess())
        //noinspection ConstantConditions
        throw result.getException();
      return (Success<T>) result;
    }

    public RetryLoop onFail(Function<Exception, Boolean> handle) {
      mOnFail = handle;
      return this;
    }

    public RetryLoop successTime(long millis) {
      mMinSuccessTime = millis;
      return this;
    }
  }
}

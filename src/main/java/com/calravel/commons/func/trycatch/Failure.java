package com.calravel.commons.func.trycatch;

import com.calravel.commons.lang.LangUtils;

/**
 * A Try that threw; it holds the exception, which is null only after zero attempts.
 */
public final class Failure<T> extends Try<T> {
  private final Exception mException;

  Failure(Exception exception) {
    mException = exception;
  }

  /**
   * There is no value: rethrows the exception as is.
   */
  @Override
  public T get() {
    return LangUtils.throwUnchecked(mException);
  }

  @Override
  public Exception getException() {
    return mException;
  }

  @Override
  public boolean isFailure() {
    return true;
  }

  @Override
  public boolean isSuccess() {
    return false;
  }
}

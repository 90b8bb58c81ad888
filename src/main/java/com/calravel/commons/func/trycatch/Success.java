package com.calravel.commons.func.trycatch;

/**
 * A Try that completed and holds its value, which may be null.
 */
public final class Success<T> extends Try<T> {
  private final T mValue;

  Success(T value) {
    mValue = value;
  }

  @Override
  public T get() {
    return mValue;
  }

  @Override
  public Exception getException() {
    return null;
  }

  @Override
  public boolean isFailure() {
    return false;
  }

  @Override
  public boolean isSuccess() {
    return true;
  }
}

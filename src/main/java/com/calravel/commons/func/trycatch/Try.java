/*
 * Captures the outcome of running code as either a success value or a caught Exception, so of and
 * run never let an Exception escape. The package-private constructor keeps subclasses such as
 * Success and Failure inside this package.
 */
package com.calravel.commons.func.trycatch;

import java.util.concurrent.Callable;

public abstract class Try<T> {

  Try() {
  }

  public abstract T get();

  /**
   * A successful null result and a failure both give null here.
   */
  public T orNull() {
    return isSuccess() ? (get()) : null;
  }

  public abstract Exception getException();

  public abstract boolean isFailure();

  public abstract boolean isSuccess();

  public static <T> Try<T> of(Callable<T> code) {
    Exception ex = null;
    T obj = null;
    try {
      obj = code.call();
    } catch (Exception e) {
      ex = e;
    }
    return ex == null ? success(obj) : failure(ex);
  }

  public static Try<Void> run(ThrowableRunnable code) {
    Exception ex = null;
    try {
      code.run();
    } catch (Exception e) {
      ex = e;
    }
    return ex == null ? success(null) : failure(ex);
  }


  public static <T> Try<T> success(T obj) {
    return new Success<>(obj);
  }

  public static <T> Try<T> failure(Exception e) {
    return new Failure<>(e);
  }

  public interface ThrowableRunnable {
    void run() throws Exception;
  }

}

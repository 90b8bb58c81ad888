package com.calravel.commons.android.app;

/**
 * Receives the outcome of a {@link RequestTask} on the main thread.
 */
public interface RequestListener<T> {
  void onRequestFailure(RequestException ex);

  void onRequestSuccess(T data);
}

package com.calravel.commons.android.app;

/**
 * The failure of a {@link RequestTask}, wrapping what loadDataFromNetwork threw.
 */
public class RequestException extends Exception {
  public RequestException(Throwable cause) {
    super(cause);
  }
}

package com.calravel.commons.lang;

public final class MathUtils {

  private MathUtils() {
  }

  /**
   * The value when it is present and not negative, otherwise 0.
   */
  public static int optNonNegative(Integer value) {
    return value == null || value < 0 ? 0 : value;
  }
}

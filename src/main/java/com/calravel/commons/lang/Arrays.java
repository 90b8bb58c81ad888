package com.calravel.commons.lang;

/**
 * Array helpers that java.util.Arrays lacks.
 */
public final class Arrays {

  private Arrays() {
  }

  /**
   * The element at index, or defaultValue when the array is null or too short.
   */
  public static <T> T getElement(T[] array, int index, T defaultValue) {
    return array != null && index < array.length ? array[index] : defaultValue;
  }
}

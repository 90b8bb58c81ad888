/*
 * Static helpers for null-tolerant comparison and unboxing, quiet number parsing, emptiness
 * checks, default values, building errors, and rethrowing checked exceptions without declaring
 * them. Most methods stand alone; check backs listOrEmpty, and throwUnchecked backs uncheck and
 * tryIt.
 */
package com.calravel.commons.lang;

import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public final class LangUtils {
  public static final class units{
    public static int KB(int value) {
      // Shifting by 10 multiplies by 1024, e.g. KB(4) = 4096.
      return value << 10;
    }

    public static int MB(int value) {
      // Shifting by 20 multiplies by 1048576, so MB(2048) and above overflow int, with MB(2048)
      // giving Integer.MIN_VALUE.
      return value << 20;
    }
  }

  public final static Void VOID = null;
  public final static String UTF_8 = "UTF-8";
  public final static String MIMETYPE_TEXT_HTML = "text/html";
  public static final String WHAT_A_TERRIBLE_FAILURE = "What a terrible failure!";
  public static final Random RNG = new Random();

  public static boolean equals(Object obj1, Object obj2) {
    // Two nulls are equal; a null never equals a non-null value.
    return obj1 == null ? obj2 == null : obj1.equals(obj2);
  }

  public static <T extends Comparable<T>> int compare(T o1, T o2) {
    // Nulls sort before any non-null value, e.g. compare(null, "a") is -1.
    return o1 == null ? (o2 == null ? 0 : -1) : (o2 == null ? 1 : o1.compareTo(o2));
  }

  public static boolean booleanValue(Boolean value) {
    // Null counts as false.
    return value != null && value;
  }

  public static int intValue(Integer value) {
    return value == null ? 0 : value;
  }

  public static long longValue(Long value) {
    return value == null ? 0 : value;
  }

  public static float floatValue(Float value) {
    return value == null ? 0 : value;
  }

  public static Integer parseInteger(String str) {
    // Unlike the quiet variants, a null or non-numeric string throws NumberFormatException here.
    return Integer.parseInt(str);
  }

  public static Long parseLongQuietly(String str) {
    try {
      // Null, non-numeric or out-of-range input gives null rather than an exception.
      return Long.parseLong(str);
    } catch (NumberFormatException ignore) {
    }
    return null;
  }

  public static Integer parseIntegerQuietly(String str) {
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException ignore) {
    }
    return null;
  }

  public static Optional<Integer> parseHexIntegerQuietly(String str) {
    try {
      // Parses base 16, e.g. "ff" gives 255 and "-1a" gives -26; "ffffffff" exceeds the int range
      // and gives absent.
      return Optional.of(Integer.parseInt(str, 16));
    } catch (NumberFormatException ignore) {
    }
    return Optional.absent();
  }

  public static Optional<Long> parseHexLongQuietly(String str) {
    try {
      return Optional.of(Long.parseLong(str, 16));
    } catch (NumberFormatException ignore) {
    }
    return Optional.absent();
  }


  public static String toStringTrimZeros(double value) {
    // Whole values print without a fraction, e.g. 3.0 gives "3" while 2.5 gives "2.5". NaN never
    // equals its floor, so it goes through Double.toString.
    return value == Math.floor(value) ? String.format("%.0f", value) : Double.toString(value);
  }


  public static String toStringTrimZeros(float value) {
    return value == Math.floor(value) ? String.format("%.0f", value) : Float.toString(value);
  }

  public static void assertion(boolean value, String message) {
    if (!value)
      throw new java.lang.AssertionError(message);
  }

  public static void require(boolean value, String message) {
    if (!value)
      throw new IllegalArgumentException(message);
  }

  public static ApplicationErrorException error(String msg, Throwable cause) {
    return new ApplicationErrorException(msg, cause);
  }

  public static ApplicationErrorException error(String msg) {
    return new ApplicationErrorException(msg);
  }

  public static ApplicationErrorException wtf(Throwable cause) {
    return new ApplicationErrorException(WHAT_A_TERRIBLE_FAILURE, cause);
  }

  public static ApplicationErrorException wtf() {
    return new ApplicationErrorException(WHAT_A_TERRIBLE_FAILURE);
  }

  public static ApplicationErrorException wtf(String msg) {
    // Unlike the other wtf overloads, this one uses the caller's message instead of the fixed
    // text.
    return new ApplicationErrorException(msg);
  }

  public static <T> T error() {
    // The generic return type lets callers place it where a value is expected, though it always
    // throws.
    throw error("error() was called!");
  }

  /**
   * Exception indicating an error in algorithm execution.
   */
  @SuppressWarnings("serial")
  public static class ApplicationErrorException extends RuntimeException {
    public ApplicationErrorException(String msg) {
      super(msg);
    }

    public ApplicationErrorException(String msg, Throwable cause) {
      super(msg, cause);
    }

  }

  /**
   * Use it when you need a method stub.
   *
   * @throws NotImplementedException always
   */
  public static <T> T notImplemented() {
    throw new NotImplementedException();
  }

  /**
   * @param message message to describe if need smth more info.
   * @throws NotImplementedException always
   * @see #notImplemented() for more info
   */
  public static <T> T notImplemented(String message) {
    throw new NotImplementedException(message);
  }

  public static class NotImplementedException extends RuntimeException {
    public NotImplementedException(String message) {
      super(message);
    }

    public NotImplementedException() {
      this("Not implemented");
    }
  }

  public static boolean isEmpty(CharSequence o) {
    return o == null || o.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence o) {
    return o != null && o.length() > 0;
  }

  public static boolean isEmpty(Collection<?> o) {
    return o == null || o.isEmpty();
  }

  public static boolean isNotEmpty(Collection<?> o) {
    return !isEmpty(o);
  }

  public static <T> boolean isEmpty(T[] o) {
    return o == null || o.length == 0;
  }

  public static <T> boolean isNotEmpty(T[] e) {
    return !isEmpty(e);
  }

  public static <T> boolean isEmpty(int[] e) {
    return e == null || e.length == 0;
  }

  public static <T> boolean isNotEmpty(int[] e) {
    return !isEmpty(e);
  }

  public static <T> boolean isEmpty(long[] e) {
    return e == null || e.length == 0;
  }

  public static <T> boolean isNotEmpty(long[] e) {
    return !isEmpty(e);
  }

  private static boolean isEmpty(Map<?, ?> o) {
    return o == null || o.isEmpty();
  }

  public static boolean isNotEmpty(Map<?, ?> o) {
    return o != null && !o.isEmpty();
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Class<T> cls, List<T> from) {
    // The array is sized exactly to the list so toArray fills it rather than allocating another,
    // and its runtime element type comes from cls.
    return from.toArray((T[]) Array.newInstance(cls, from.size()));
  }

  public static <T> List<T> listOrEmpty(List<T> elements) {
    // Resolves to the value overload of check, so a null list yields an immutable empty list.
    return check(elements, Collections.emptyList());
  }

  public static <T> T check(T object, Supplier<T> defaultValue) {
    return object == null ? defaultValue.get() : object;
  }

  public static String optString(JSONObject jo, String key, String defaultValue) {
    // isNull is true for both a missing key and JSON null, and both give the default; other values
    // are converted to a string by optString.
    return jo.isNull(key) ? defaultValue : jo.optString(key, defaultValue);
  }

  public static String optString(JSONObject jo, String key) {
    return jo.isNull(key) ? null : jo.optString(key, null);
  }

  public static <T> Supplier<T> lazy(Supplier<T> f) {
    // The supplier runs on the first get, and its result is cached for every later call.
    return Suppliers.memoize(f);
  }

  public static <T extends Throwable, R> R throwUnchecked(Throwable e) throws T {
    // The cast to the type variable is erased, so any Throwable, checked ones included, is
    // rethrown unchanged without a throws clause at the call site.
    throw (T) e;
  }

  /**
   * Wraps sup in a plain supplier whose checked exceptions are rethrown unchanged when it is
   * invoked; tryIt does the same immediately.
   */
  public static <T> com.annimon.stream.function.Supplier<T> uncheck(ThrowableSupplier<? extends T, ? extends Exception> sup) {
    return () -> {
      try {
        return sup.get();
      } catch (Exception e) {
        return throwUnchecked(e);
      }
    };
  }

  public static <T> T tryIt(ThrowableSupplier<? extends T, ? extends Exception> sup) {
    try {
      return sup.get();
    } catch (Exception e) {
      return throwUnchecked(e);
    }
  }

  public static <T> T check(T object, T defaultValue) {
    // Unlike the Supplier overload, the default is evaluated by the caller even when object is
    // non-null.
    return object == null ? defaultValue : object;
  }

}

/*
 * Ties three predicate interfaces to the single test method, so one lambda works with both stream
 * libraries, and negate keeps this type.
 */
package com.calravel.commons.func;

import com.annimon.stream.function.ToBooleanFunction;

@FunctionalInterface
public interface Predicate<T> extends ToBooleanFunction<T>, com.annimon.stream.function.Predicate<T>, com.google.common.base.Predicate<T> {
  @Override
  default boolean applyAsBoolean(T value) {
    return test(value);
  }

  @Override
  default boolean apply(T input) {
    return test(input);
  }

  default Predicate<T> negate() {
    return (t) -> {
      return !this.test(t);
    };
  }
}

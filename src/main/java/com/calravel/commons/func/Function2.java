package com.calravel.commons.func;

/**
 * A function of two arguments.
 */
public interface Function2<A, B, R> {
  R apply(A a, B b);
}

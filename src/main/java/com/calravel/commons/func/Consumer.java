package com.calravel.commons.func;

/**
 * An operation on one value that returns nothing.
 */
public interface Consumer<T> {
  void accept(T t);
}

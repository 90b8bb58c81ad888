/*
 * Wraps a CopyOnWriteArrayList, so forAll walks a snapshot and its consumer may add or remove
 * entries without a ConcurrentModificationException; getList hands out the live list itself.
 */
package com.calravel.commons.lang;

import com.calravel.commons.func.Consumer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores list of object in a thread safe way
 */
public class ListContainter<T> {
  protected final List<T> list = new CopyOnWriteArrayList<>();

  public List<T> getList() {
    return list;
  }

  public void add(T t) {
    list.add(t);
  }
  public void addAll(T... t) {
    list.addAll(Arrays.asList(t));
  }

  /**
   * Removes only the first equal element.
   */
  public void remove(T t) {
    list.remove(t);
  }

  public void clear() {
    list.clear();
  }

  public void forAll(Consumer<T> consumer){
    for (T t : list) {
      consumer.accept(t);
    }
  }
}

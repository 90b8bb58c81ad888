package com.calravel.commons.collect;

import com.calravel.commons.func.Function2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

public final class CollectionUtils {

  private CollectionUtils() {
  }

  /**
   * Inserts items taken from the head of extras into list: the first at index initial, then one
   * after every frequency items of list, while extras last and the index is within the list.
   * A frequency below 1 inserts only the first. E.g. a,b,c,d,e with initial 1 and frequency 2
   * gives a,X,b,c,X,d,e.
   */
  public static <T> void mixToList(List<T> list, Queue<T> extras, int initial, int frequency) {
    int index = initial;
    while (!extras.isEmpty() && index >= 0 && index <= list.size()) {
      list.add(index, extras.poll());
      if (frequency < 1) {
        return;
      }
      index += frequency + 1;
    }
  }

  /**
   * The items whose distance from target is the least by the given order; all of them when
   * several tie, none for no items.
   */
  public static <K, T, D> List<T> findClosest(K target, Collection<T> items, Function2<K, T, D> distance, Comparator<? super D> order) {
    final List<T> result = new ArrayList<>();
    D best = null;
    for (T item : items) {
      final D d = distance.apply(target, item);
      final int cmp = best == null ? -1 : order.compare(d, best);
      if (cmp < 0) {
        result.clear();
        best = d;
      }
      if (cmp <= 0) {
        result.add(item);
      }
    }
    return result;
  }
}

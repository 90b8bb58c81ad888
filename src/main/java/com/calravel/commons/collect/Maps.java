package com.calravel.commons.collect;

import com.annimon.stream.function.Function;

import java.util.HashMap;
import java.util.Map;

public final class Maps {

  /**
   * A HashMap whose get, on a missing key, makes the value with gen, keeps it under that key and
   * returns it.
   */
  public static <K, V> Map<K, V> hashMapGen(final Function<? super K, ? extends V> gen) {
    return new HashMap<K, V>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        if (!containsKey(key)) {
          put((K) key, gen.apply((K) key));
        }
        return super.get(key);
      }
    };
  }
}

/*
 * One Predicate lambda serves as both an Annimon Stream filter and a Guava Iterables filter, and
 * negate() inverts it.
 */
package com.calravel.commons.func;

import static org.junit.Assert.assertEquals;

import com.annimon.stream.Stream;
import com.google.common.collect.Iterables;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PredicateTest {

    @Test
    public void oneLambdaServesAnnimonAndGuavaAndNegates() {
        Predicate<String> empty = String::isEmpty;
        List<String> words = Arrays.asList("a", "", "b");
        assertEquals(Arrays.asList("a", "b"), Stream.of(words).filter(empty.negate()).toList());
        // Only the empty string is kept, and a list holding one empty string prints as [].
        assertEquals("[]", Iterables.toString(Iterables.filter(words, empty)));
    }
}

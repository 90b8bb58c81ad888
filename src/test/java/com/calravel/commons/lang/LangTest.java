/*
 * Covers ListContainter's loop over a snapshot of its list, and several LangUtils helpers: null
 * ordering, hex parsing, number formatting and JSON nulls.
 */
package com.calravel.commons.lang;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LangTest {

    @Test
    public void listContainterLoopsOverASnapshot() {
        ListContainter<String> container = new ListContainter<>();
        container.addAll("a", "b");
        List<String> seen = new ArrayList<>();
        container.forAll(s -> {
            seen.add(s);
            // Removing "b" and adding items during the loop does not change what is visited: both
            // "a" and "b" are still seen.
            container.remove("b");
            container.add(s + "!");
        });
        assertEquals(Arrays.asList("a", "b"), seen);
        // "b" is gone, and "a!" and "b!" are appended in the order the items were visited.
        assertEquals(Arrays.asList("a", "a!", "b!"), container.getList());
    }

    @Test
    public void langUtilsRules() throws Exception {
        assertTrue(LangUtils.compare(null, "a") < 0 && LangUtils.compare("a", null) > 0);
        // The 0x prefix is not accepted.
        assertFalse(LangUtils.parseHexIntegerQuietly("0xff").isPresent());
        assertEquals("3 3.5", LangUtils.toStringTrimZeros(3.0) + " " + LangUtils.toStringTrimZeros(3.5));
        // A JSON null counts as missing, so the default is returned.
        assertEquals("d", LangUtils.optString(new JSONObject("{\"a\":null}"), "a", "d"));
    }
}

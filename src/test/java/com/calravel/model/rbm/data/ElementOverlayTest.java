/*
 * Checks how an ElementOverlay of type SelectDisplayMethod picks a segment's display method.
 * resolve() passes the current method, a test for UNSPECIFIED, and the Converters deserializer,
 * which turns the overlay's value into a DisplayMethod.
 */
package com.calravel.model.rbm.data;

import com.google.gson.Gson;
import com.calravel.model.rbm.data.Segment.DisplayMethod;
import com.calravel.model.rbm.impl.Converters;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ElementOverlayTest {
    private static final Gson GSON = new Gson();
    private static final Converters.DisplayMethodConverter CONVERTER = new Converters.DisplayMethodConverter();

    /** As SegmentDetailsActivity resolves a segment's display method. */
    private static DisplayMethod resolve(String overlayJson, DisplayMethod current) {
        return GSON.fromJson(overlayJson, ElementOverlay.class)
                .resolve(current, DisplayMethod.UNSPECIFIED::equals, CONVERTER::deserialize);
    }

    @Test
    public void overlayDecidesOnlyWhereTheSegmentLeavesItUnspecified() {
        String overlay = "{type: 'SelectDisplayMethod', value: 'InAppDescription'}";
        // A segment read back from the cache without a display method is unspecified.
        DisplayMethod cached = GSON.fromJson("{title: 'x'}", Segment.class).getDisplayMethod();
        // The overlay's InAppDescription value replaces the unspecified method.
        assertEquals(DisplayMethod.IN_APP_DESCRIPTION, resolve(overlay, cached));
        // A method the segment already has is kept, and the overlay does not change it.
        assertEquals(DisplayMethod.IN_BROWSER_LINK, resolve(overlay, DisplayMethod.IN_BROWSER_LINK));
        assertTrue(GSON.fromJson(overlay, ElementOverlay.class).isTypeSelectDisplayMethod());
        // Other overlay types, such as HideTitle, are not treated as SelectDisplayMethod.
        assertFalse(GSON.fromJson("{type: 'HideTitle'}", ElementOverlay.class).isTypeSelectDisplayMethod());
    }
}

/*
 * Tests DisplayStyle.parse: style names match in any case, a fit prefix turns on fit-width, and a
 * null style falls back to a 1:1 ratio without fit-width.
 */
package com.calravel.model.rbm.data;

import com.calravel.model.rbm.data.StationLayout.DisplayStyle;
import com.calravel.model.rbm.data.StationLayout.DisplayStyle.AspectRatio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StationLayoutTest {

    @Test
    public void displayStyleIgnoresCaseAndDefaultsToA1x1Square() {
        DisplayStyle fit = DisplayStyle.parse("FIT16x9");
        assertEquals(AspectRatio.RATIO_16x9, fit.aspectRatio);
        assertTrue(fit.isFitWidth());
        // The small prefix still gives the RECT ratio.
        assertEquals(AspectRatio.RECT, DisplayStyle.parse("smallrect").aspectRatio);
        DisplayStyle unknown = DisplayStyle.parse(null);
        assertEquals(AspectRatio.RATIO_1x1, unknown.aspectRatio);
        assertFalse(unknown.isFitWidth());
    }
}

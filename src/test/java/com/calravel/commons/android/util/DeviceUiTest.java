/*
 * Tests Device's name and tablet checks under Robolectric's faked build values and screen
 * qualifiers, and tests Ui's view helpers, including how custom view ids wrap around.
 */
package com.calravel.commons.android.util;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calravel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DeviceUiTest {
    static { stationservice.StationServiceStub.start(); }

    @Test
    public void deviceNameAndSize() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        // The manufacturer is capitalized and is not repeated when the model already starts with
        // it.
        assertEquals("Acme X1", Device.name());
        ShadowBuild.setModel("Tab");
        // A model that lacks the manufacturer gets it added in front.
        assertEquals("Acme Tab", Device.name());
        assertFalse(Device.isTablet());
        // Switching to the large screen qualifier is enough to make isTablet return true.
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(Device.isTablet());
    }

    @Test
    public void uiFindsViewsAndMakesIdsUnderAaptIdsRollingOverToOne() {
        FrameLayout parent = new FrameLayout(App.ctx());
        TextView text = new TextView(App.ctx());
        parent.addView(text);
        // A null text hides the view found through the generated id.
        Ui.setTextOrGone(parent, Ui.generateViewId(text), null);
        assertEquals(View.GONE, text.getVisibility());
        ((AtomicInteger) ReflectionHelpers.getStaticField(Ui.class, "sNextGeneratedId")).set(0x00FFFFFF);
        assertEquals(0x00FFFFFF, Ui.generateCustomViewId());
        // The next id rolls over to 1, not to 0x01000000.
        assertEquals(1, Ui.generateCustomViewId());
        assertEquals(2, Ui.generateCustomViewId());
    }
}

package com.calravel.model.rbm.data;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calravel.model.rbm.data.StationLayout.DisplayStyle;
import com.calravel.model.rbm.data.StationLayout.DisplayStyle.AspectRatio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stationservice.StationServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StationLayoutTest {
    static {
        StationServiceStub.start();
    }

    private static List<StationLayout> layouts(String json) {
        return new Gson().fromJson(json, new TypeToken<List<StationLayout>>() {}.getType());
    }

    @Test
    public void displayStyleParsesSizeAndRatio() {
        DisplayStyle fit = DisplayStyle.parse("FIT16x9");
        assertEquals(AspectRatio.RATIO_16x9, fit.aspectRatio);
        assertTrue(fit.isFitWidth());
        assertEquals(AspectRatio.RATIO_4x3, DisplayStyle.parse("med4x3").aspectRatio);
        assertEquals(AspectRatio.RECT, DisplayStyle.parse("smallrect").aspectRatio);
        DisplayStyle unknown = DisplayStyle.parse(null);
        assertEquals(AspectRatio.RATIO_1x1, unknown.aspectRatio);
        assertFalse(unknown.isFitWidth());
    }

    @Test
    public void tileSizeAndRowsFollowTheDisplayStyle() {
        List<StationLayout> list = layouts("[{displayStyle: {value: 'med16x9'}}, {displayStyle: {value: 'small4x3'}},"
                + " {displayStyle: {value: 'fit4x3'}}]");
        StationLayout med = list.get(0), small = list.get(1), fit = list.get(2);
        assertEquals(16f / 9, med.getLayoutWidth() / med.getLayoutHeight(), 0.01f);
        assertEquals(1, med.getVerticalCount());
        assertTrue(small.getLayoutHeight() < med.getLayoutHeight());
        assertEquals(2, small.getVerticalCount());
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, fit.getLayoutWidth(), 0.5f);
        assertEquals(screenWidth * 3f / 4, fit.getLayoutHeight(), 0.5f);
    }

    @Test
    public void closestToKeepsEveryItemOfTheNearestRatio() {
        List<int[]> sizes = Arrays.asList(new int[]{533, 300}, new int[]{400, 300}, new int[]{300, 300},
                new int[]{800, 600}, new int[]{0, 0});
        List<int[]> closest = AspectRatio.RATIO_4x3.closestTo(sizes, size -> AspectRatio.ratio(size[0], size[1]));
        assertEquals(Arrays.asList(sizes.get(1), sizes.get(3)), closest);
        assertTrue(AspectRatio.RECT.closestTo(Collections.<int[]>emptyList(), size -> 1f).isEmpty());
    }

    @Test
    public void layoutsSortByOrderAndOnlyTypesWithARowAreValid() {
        List<StationLayout> list = layouts("[{order: 3, headerTitle: 'c'}, {order: 1, headerTitle: 'a'}, {order: 2, headerTitle: 'b'}]");
        Collections.sort(list);
        assertEquals("a b c", list.get(0).getHeaderTitle() + " " + list.get(1).getHeaderTitle() + " " + list.get(2).getHeaderTitle());
        assertTrue(StationLayout.isValidLayoutType("RSS"));
        assertTrue(StationLayout.isValidLayoutType("Underwriting"));
        assertFalse(StationLayout.isValidLayoutType("Schedule"));
        assertFalse(StationLayout.isValidLayoutType(null));
    }

    @Test
    public void phoneKeepsLayoutsForAnyDeviceAndForPhones() {
        List<StationLayout> list = layouts("[{configuration: 'Tablet'}, {configuration: 'phone', headerTitle: 'p'},"
                + " {headerTitle: 'any'}]");
        List<StationLayout> selected = StationLayouts.selectForConfiguration(list, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(list.get(1), list.get(2)), selected);
    }
}

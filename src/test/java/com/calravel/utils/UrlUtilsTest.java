package com.calravel.utils;

import static org.junit.Assert.*;

import android.net.Uri;

import com.calravel.StartSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Test
    public void repairsBareHostKeepsSchemeAndDropsBlank() {
        assertEquals(Uri.parse("http://example.org/a?b=1"), UrlUtils.repairHttpUrl(" example.org/a?b=1 ").get());
        assertEquals(Uri.parse("https://example.org/a"), UrlUtils.repairHttpUrl("https://example.org/a").get());
        assertEquals(Uri.parse("market://details?id=x"), UrlUtils.repairHttpUrl("market://details?id=x").get());
        assertFalse(UrlUtils.repairHttpUrl("  ").isPresent());
        assertFalse(UrlUtils.repairHttpUrl(null).isPresent());
    }
}

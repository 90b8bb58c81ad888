/*
 * Runs MainActivity against the stub station service and checks the live list: an RSS grid row
 * followed by an underwriting ad row. The first test checks the feed items and mixed-in ads,
 * tapping a tile, and the ad banner's HTML and link handling. The second test advances the main
 * looper's clock. It checks that the ad reloads on the station's delay only while the activity is
 * started and the row is still on the list.
 */
package com.calravel.fragments;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.activity.MainActivity;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.adapters.stationlayout.holders.RssHolder;
import com.calravel.adapters.stationlayout.holders.UnderwritingHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Test
    public void showsRssRowFromFeedAndUnderwritingRow() {
        StartSupport.awaitStartCompleted();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.live_list);
        // Rows are bound asynchronously, so the test waits for at least two children before it
        // inspects positions 0 and 1.
        StartSupport.awaitCondition("the layouts", () -> list.getChildCount() >= 2);
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof RssHolder);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof UnderwritingHolder);

        RecyclerView grid = list.getChildAt(0).findViewById(R.id.newsGridView);
        // The grid has no adapter until its feed has loaded, so the test waits for the adapter and
        // a first child.
        StartSupport.awaitCondition("the feed", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Five feed items, the two of the selected category first, and an ad at 2 and after 3 more.
        assertEquals(7, grid.getAdapter().getItemCount());
        // Child 1 is the second item of the selected category, shown ahead of the other feed
        // items.
        TextView second = grid.getChildAt(1).findViewById(R.id.tile_title);
        assertEquals("River levels rise after the storm", second.getText().toString());
        // Tapping a feed tile opens SegmentDetailsActivity.
        grid.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SegmentDetailsActivity.class.getName(), details.getComponent().getClassName());

        // The underwriting row's view is the WebView itself.
        WebView ad = (WebView) list.getChildAt(1);
        String banner = shadowOf(ad).getLastLoadDataWithBaseURL().data;
        // The banner HTML points both its image and its link at the local stub server.
        assertTrue(banner, banner.contains("http://127.0.0.1:18080/ads/bakery-banner.png"));
        assertTrue(banner.contains("href=\"http://127.0.0.1:18080/sponsors/bakery\""));
        // A link clicked inside the ad is passed on as an ACTION_VIEW intent.
        ad.getWebViewClient().shouldOverrideUrlLoading(ad, "https://radio.example.org/sponsors/bakery");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void underwritingReloadsEveryStationDelayWhileStartedAndShown() {
        StartSupport.awaitStartCompleted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.live_list);
        StartSupport.awaitCondition("the layouts", () -> list.getChildCount() >= 2);
        WebView ad = (WebView) list.getChildAt(1);
        // Each load is recorded as a new object, so identity shows whether a reload happened.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(ad).getLastLoadDataWithBaseURL();
        // station 101 refreshes every 30 s
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        ShadowWebView.LoadDataWithBaseURL refreshed = shadowOf(ad).getLastLoadDataWithBaseURL();
        // A reload gives a new record that holds the same HTML.
        assertNotSame(shown, refreshed);
        assertEquals(shown.data, refreshed.data);

        controller.pause().stop();
        // Ninety seconds is three refresh delays, and none of them reloads while the activity is
        // stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertSame(refreshed, shadowOf(ad).getLastLoadDataWithBaseURL());

        // a row taken off the list is not refreshed once started again
        controller.start().resume();
        // Removing the adapter takes the row off the list, and it stays unrefreshed even though
        // the activity is resumed.
        list.setAdapter(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertSame(refreshed, shadowOf(ad).getLastLoadDataWithBaseURL());
    }
}

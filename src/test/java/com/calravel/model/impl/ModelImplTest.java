/*
 * Tests how ModelImpl chooses and orders a station's live layouts, how it mixes underwriting ads
 * into RSS segments, and how SegmentManager's cache handles expiry. Layouts are compared by their
 * analytics names, which read as "type: title". Station 101 comes from the started stub service,
 * and the other stations are built from lenient JSON. started() waits for app start before each
 * test.
 */
package com.calravel.model.impl;

import android.app.Application;
import android.content.res.Resources;

import com.calravel.App;
import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.model.Model;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.utils.SavedValues;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ModelImplTest {
    /**
     * The feed and style shared by both ad-mixing layouts; only their underwriting fields differ.
     */
    private static final String FEED = "feedUrl: 'http://127.0.0.1:18080/feeds/news.xml', displayStyle: {value: 'med4x3'}";

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Before
    public void started() {
        StartSupport.awaitStartCompleted();
    }

    private static List<String> layouts(Model model, Station station) {
        // Turns each layout into its analytics name, so order and filtering can be compared as
        // strings.
        return model.getLiveStationLayouts(station).stream().map(StationLayouts::getNameForAnalytic).collect(Collectors.toList());
    }

    private static Station station(String json) {
        return new Gson().fromJson(json, Station.class);
    }

    @Test
    public void layoutsFollowTheUsersAuthorization() {
        Station station = App.getStationsService().getStationInfo(101);
        // Without saved credentials, the fourth row is the "Become a member" underwriting.
        assertEquals(List.of("RSS: Local News", "Underwriting: Our sponsors", "RSS: Headlines", "Underwriting: Become a member"),
                layouts(App.ctx().model(), station));
        // Once credentials are saved, the same station shows Members' Corner in place of that
        // underwriting row.
        SavedValues.setUserCredentials("ann", "secret");
        assertEquals(List.of("RSS: Local News", "Underwriting: Our sponsors", "RSS: Headlines", "RSS: Members' Corner"),
                layouts(App.ctx().model(), station));
    }

    @Test
    public void underwritingLayoutsWithoutAnActiveUnderwritingAreDropped() {
        // Only the layout whose underwriting exists and is active is kept. Id 1 is not active, id
        // 9 does not exist, and the third layout names no underwriting; the RSS layout stays.
        Station station = station("{underwritings: [{id: 1, visualAds: [{style: 'Banner'}]}, {id: 2, active: true}], stationLayouts: ["
                + "{layoutType: 'Underwriting', headerTitle: 'inactive', underwritingId: 1}, {layoutType: 'Underwriting', headerTitle: 'unknown', underwritingId: 9},"
                + "{layoutType: 'Underwriting', headerTitle: 'no banner'}, {layoutType: 'Underwriting', headerTitle: 'active', underwritingId: 2},"
                + "{layoutType: 'RSS', headerTitle: 'news'}]}");
        assertEquals(List.of("Underwriting: active", "RSS: news"), layouts(App.ctx().model(), station));
    }

    @Test
    public void adsOfTheLayoutsShapeAndSizeAreMixedIn() {
        // Underwriting 1 has three RSS thumbnails of different sizes and shapes plus a banner, and
        // underwriting 2 has one 800 by 600 thumbnail. The first layout names no underwriting and
        // places ads from position 1 with frequency 1. The second layout is tied to underwriting 2
        // and places ads from position 4.
        Station station = station("{underwritings: [{id: 1, visualAds: [{style: 'RSSThumbnail', width: 400, height: 300, clickUrl: 'a'},"
                + "{style: 'RSSThumbnail', width: 480, height: 360, clickUrl: 'wide'}, {style: 'RSSThumbnail', width: 533, height: 300, clickUrl: '16x9'},"
                + "{style: 'Banner', width: 400, height: 300}]}, {id: 2, visualAds: [{style: 'RSSThumbnail', width: 800, height: 600, clickUrl: 'b'}]}],"
                + "stationLayouts: [{" + FEED + ", underwritingAdInitial: 1, underwritingAdFrequency: 1},"
                + "{" + FEED + ", underwritingId: 2, underwritingAdInitial: 4, underwritingAdFrequency: 1}]}");
        Model model = App.ctx().model();
        List<Segment.ShortInfo> all = model.loadSegments(station, station.getStationLayouts().get(0));
        // Only thumbnails "a" and "b" are mixed in, at indexes 1 and 3, giving seven items. The
        // "wide" and 16:9 thumbnails and the banner are left out.
        assertEquals(7, all.size());
        // The comparison uses a set, so the two ads may appear in either order.
        assertEquals(Set.of("a", "b"), Set.of(all.get(1).getSummary(), all.get(3).getSummary()));

        List<Segment.ShortInfo> one = model.loadSegments(station, station.getStationLayouts().get(1));
        // Tied to underwriting 2 and starting at 4, the second layout gets one ad at index 4,
        // which makes six items.
        assertEquals(6, one.size());
        Segment ad = model.getSegment(one.get(4));
        // The mixed-in ad opens its click URL in a browser.
        assertEquals(Segment.DisplayMethod.IN_BROWSER_LINK, ad.getDisplayMethod());
        assertEquals("b", ad.getUrl());
    }

    @Test
    public void favoritesRowGoesAtItsPositionAmongTheSortedLayouts() {
        Resources base = App.ctx().getResources();
        // Changes only the favorites flag and position resources, turning favorites on at position
        // 1.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.favorites_enabled || super.getBoolean(id);
            }

            @Override
            public int getInteger(int id) {
                return id == R.integer.favorites_position ? 1 : super.getInteger(id);
            }
        };
        // Wraps the test context but returns the patched resources, so a new ModelImpl sees the
        // favorites settings.
        Application app = new Application() {
            {
                attachBaseContext(App.ctx());
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        Station station = App.getStationsService().getStationInfo(101);
        // The favorites row lands at index 1, between the first two layouts.
        assertEquals(List.of("RSS: Local News", "Favorite: Favorites", "Underwriting: Our sponsors"),
                layouts(new ModelImpl(app), station).subList(0, 3));
    }

    @Test
    public void cachedSegmentsLastUntilTheyExpire() {
        SegmentManager manager = new SegmentManager();
        Segment segment = new Segment();
        segment.setTitle("Fresh");
        // addToCache returns the internal id under which the segment can be read back.
        long fresh = manager.addToCache("feed", segment);
        // This record goes straight into the cache database with -1 as its last argument, and it
        // can still be read before clearCache runs.
        long expired = App.ctx().cacheDb().keyValueDao().insert(CacheRecord.create("feed", "{title: 'Old'}", -1));
        assertEquals("Old", manager.getSegmentByInternalId(expired).getTitle());

        // clearCache drops the expired record and keeps the fresh one under the same id.
        manager.clearCache();
        assertNull(manager.getSegmentByInternalId(expired));
        assertEquals(fresh, manager.getSegmentByInternalId(fresh).getInternalId());
        assertEquals("Fresh", manager.getSegmentByInternalId(fresh).getTitle());
    }
}

package com.calravel.model.impl;

import android.app.Application;
import android.content.res.Resources;

import com.calravel.App;
import com.calravel.R;
import com.calravel.StartSupport;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ModelImplTest {

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Before
    public void started() {
        StartSupport.awaitStartCompleted();
    }

    private static List<String> names(List<StationLayout> layouts) {
        List<String> names = new ArrayList<>();
        for (StationLayout layout : layouts) {
            names.add(StationLayouts.getNameForAnalytic(layout));
        }
        return names;
    }

    private static Station station(String json) {
        return new Gson().fromJson(json, Station.class);
    }

    @Test
    public void layoutsFollowTheUsersAuthorization() {
        Station station = App.getStationsService().getStationInfo(101);
        assertEquals(Arrays.asList("RSS: Local News", "Underwriting: Our sponsors", "RSS: Headlines", "Underwriting: Become a member"),
                names(App.ctx().model().getLiveStationLayouts(station)));
        SavedValues.setUserCredentials("ann", "secret");
        assertEquals(Arrays.asList("RSS: Local News", "Underwriting: Our sponsors", "RSS: Headlines", "RSS: Members' Corner"),
                names(App.ctx().model().getLiveStationLayouts(station)));
    }

    @Test
    public void underwritingLayoutsWithoutAnActiveUnderwritingAreDropped() {
        Station station = station("{underwritings: [{id: 1, active: false, visualAds: [{style: 'Banner'}]}, {id: 2, active: true}],"
                + " stationLayouts: [{layoutType: 'Underwriting', headerTitle: 'inactive', underwritingId: 1},"
                + " {layoutType: 'Underwriting', headerTitle: 'unknown', underwritingId: 9},"
                + " {layoutType: 'Underwriting', headerTitle: 'no banner', underwritingId: 0},"
                + " {layoutType: 'Underwriting', headerTitle: 'active', underwritingId: 2}, {layoutType: 'RSS', headerTitle: 'news'}]}");
        assertEquals(Arrays.asList("Underwriting: active", "RSS: news"), names(App.ctx().model().getLiveStationLayouts(station)));
    }

    @Test
    public void adsOfTheLayoutsShapeAndSizeAreMixedIn() {
        Station station = station("{underwritings: [{id: 1, visualAds: [{style: 'RSSThumbnail', width: 400, height: 300, clickUrl: 'a'},"
                + " {style: 'RSSThumbnail', width: 480, height: 360, clickUrl: 'wider'}, {style: 'RSSThumbnail', width: 533, height: 300, clickUrl: '16x9'},"
                + " {style: 'Banner', width: 400, height: 300, clickUrl: 'banner'}]},"
                + " {id: 2, visualAds: [{style: 'RSSThumbnail', width: 800, height: 600, clickUrl: 'b'}]}],"
                + " stationLayouts: [{layoutType: 'RSS', feedUrl: 'http://127.0.0.1:18080/feeds/news.xml', displayStyle: {value: 'med4x3'},"
                + " underwritingAdInitial: 1, underwritingAdFrequency: 1}, {layoutType: 'RSS', feedUrl: 'http://127.0.0.1:18080/feeds/news.xml',"
                + " displayStyle: {value: 'med4x3'}, underwritingId: 2, underwritingAdInitial: 4, underwritingAdFrequency: 1}]}");
        List<Segment.ShortInfo> all = App.ctx().model().loadSegments(station, station.getStationLayouts().get(0));
        assertEquals(7, all.size());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(Arrays.asList(all.get(1).getSummary(), all.get(3).getSummary())));

        List<Segment.ShortInfo> one = App.ctx().model().loadSegments(station, station.getStationLayouts().get(1));
        assertEquals(6, one.size());
        assertEquals("b", one.get(4).getSummary());
        Segment ad = App.ctx().model().getSegment(one.get(4));
        assertEquals(Segment.DisplayMethod.IN_BROWSER_LINK, ad.getDisplayMethod());
        assertEquals("b", ad.getUrl());
    }

    @Test
    public void favoritesRowGoesAtItsPositionAmongTheSortedLayouts() {
        Resources base = App.ctx().getResources();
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
        assertEquals(Arrays.asList("RSS: Local News", "Favorite: Favorites", "Underwriting: Our sponsors"),
                names(new ModelImpl(app).getLiveStationLayouts(station)).subList(0, 3));
    }

    @Test
    public void cachedSegmentsLastUntilTheyExpire() {
        SegmentManager manager = new SegmentManager();
        Segment segment = new Segment();
        segment.setTitle("Fresh");
        long fresh = manager.addToCache("feed", segment);
        long expired = App.ctx().cacheDb().keyValueDao().insert(CacheRecord.create("feed", "{title: 'Old'}", -1));
        assertEquals("Old", manager.getSegmentByInternalId(expired).getTitle());

        manager.clearCache();
        assertNull(manager.getSegmentByInternalId(expired));
        assertEquals("Fresh", manager.getSegmentByInternalId(fresh).getTitle());
        assertEquals(fresh, manager.getSegmentByInternalId(fresh).getInternalId());
    }
}

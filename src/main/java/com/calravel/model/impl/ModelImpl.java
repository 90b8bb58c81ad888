/*
 * Implements the application model: it holds the live station list, loaded lazily from the
 * stations cache using IDs from the settings, and builds each station's layout list by filtering
 * for authorization and configuration, dropping inactive underwriting slots, sorting, and
 * inserting a favorites slot. Feed segments are fetched through LiveFeeds and stored through
 * SegmentManager so that getSegment can later rebuild a full Segment by internal ID. They are then
 * converted to ShortInfo and intermixed with shuffled visual ads chosen by aspect ratio and width.
 * The constructor also starts a background task that may publish a URL function adding a uuid
 * query parameter; until it finishes, that function is empty.
 */
package com.calravel.model.impl;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.util.Device;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.func.Function2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.ChildSecurity;
import com.calravel.model.FavoriteManger;
import com.calravel.model.LiveFeeds;
import com.calravel.model.Model;
import com.calravel.model.entity.StationGroup;
import com.calravel.model.rbm.RbmApi;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.SlDisplayStyle;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.model.rbm.data.VisualAd;
import com.calravel.model.rbm.data.extra.ExtrasService;
import com.calravel.model.rbm.impl.RbmApiFactory;
import com.calravel.pra.allegsw.membership.AllegswLoginIntegration;
import com.calravel.pra.migration.Migration;
import com.calravel.pra.migration.app.MigrationModel;
import com.calravel.pra.registration.Registration;
import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.service.StationsCacheService;
import com.calravel.utils.LogUtils;
import com.calravel.utils.SavedValues;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Credentials;

/**
 * Methods from {@link com.calravel.model.Model}
 * interface to provide access to internal application model.
 */
class ModelImpl implements Model {

    private static final String TAG = "AppModelImpl";
    /**
     * Only the initial capacity of the station list; more stations can still be added.
     */
    private static final int APPROX_STATION_NUMBER = 10;

    private final Application mApp;
    /**
     * Shared live station list, filled by getLiveStations on a call that finds it empty, and
     * scanned by getStation without triggering that load.
     */
    private final List<Station> mStations;
    private final RbmApi mRbmApi;
    private final ChildSecurity mChildSecurity;
    private final SegmentManager mSegmentManager;
    private final Registration.Model mRegistration;
    /**
     * Memoized result of getPrimaryStation; it stays null until a lookup succeeds.
     */
    private Station mPrimaryStation;
    /**
     * Written by the background task started in the constructor and read on other threads, hence
     * volatile; it stays empty when the addTritonLiveStreamUniqueID flag is off.
     */
    private volatile Optional<Function<String, String>> tritonAdsUrlFunc;

    ModelImpl(Application app) {
        mApp = app;
        mStations = Collections.synchronizedList(new ArrayList<Station>(APPROX_STATION_NUMBER));
        mChildSecurity = new ChildSecurity();
        mSegmentManager = new SegmentManager();
        mRbmApi = new RbmApiFactory().create();
        mRegistration = new RegistrationModelImpl(mRbmApi);
        tritonAdsUrlFunc = Optional.empty();
        // The advertising ID lookup runs off the main thread because
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!mApp.getResources().getBoolean(R.bool.addTritonLiveStreamUniqueID)) {
                    return null;
                }
                AdvertisingIdClient.Info adsIdInfo;
                try {
                    adsIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mApp);
                } catch (IOException e) {
                    LogUtils.w(TAG, e);
                    adsIdInfo = null;
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtils.w(TAG, e);
                    adsIdInfo = null;
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtils.i(TAG, "Google Play services is not available entirely", e);
                    adsIdInfo = null;
                }
                // The advertising ID is used only when it was obtained and the user has not
                // limited ad tracking; otherwise the device serial is used, so the value is either
                // gaid:<id> or app:<serial>.
                String id = adsIdInfo != null ? adsIdInfo.getId() : null;
                boolean gaid = adsIdInfo != null && !adsIdInfo.isLimitAdTrackingEnabled();
                String finalUUID = gaid ? "gaid:" + id : "app:" + Device.SERIAL;
                // The published function adds uuid=<finalUUID> as an encoded query parameter to
                // whatever URL it is given, keeping the existing parameters.
                tritonAdsUrlFunc = Optional.of(input -> Uri.parse(input).buildUpon().appendQueryParameter("uuid", finalUUID).build().toString());
                return null;
            }
        }.execute();
    }

    @Override
    public RbmApi getRbmApi() {
        return mRbmApi;
    }

    @Override
    public List<Station> getLiveStations() {
        // A load happens only while the list is empty, so a load that found no stations is retried
        // on the next call.
        if (mStations.isEmpty()) {
            try {
                LogUtils.d(TAG, "Fetch Stations from cache");
                SettingsProvider settings = SettingsProvider.getInstance();
                List<Integer> liveStations = settings.getLiveStationIds();
                mStations.addAll(getStationsInfo(liveStations));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return mStations;
    }

    public List<Station> getStationsInfo(List<Integer> stationIds) {
        // Callers must pass a non-empty list; from getLiveStations this is the configured live
        // station IDs.
        LangUtils.require(LangUtils.isNotEmpty(stationIds), "stationIds is empty");
        int capacity = stationIds.size() + 2; // add two extra slots
        StationsCacheService cache = StationsCacheService.getInstance(SettingsProvider.getInstance().getCredentialsProvider());
        List<Station> result = new ArrayList<>(capacity);
        for (Integer stationId : stationIds) {
            Station station = cache.getStationInfo(stationId);
            // IDs the cache does not know are skipped, so the result can be shorter than
            // stationIds but keeps their order.
            if (station != null) {
                result.add(station);
            }
        }
        return result;
    }

    @Override
    public Station getLiveSelectedStation() {
        List<Station> stations = getLiveStations();
        SettingsProvider settings = SettingsProvider.getInstance();
        int index = settings.getSelectedTabStationIndex();
        // Any out-of-range index, including a negative one or any index while no stations are
        // loaded, gives null instead of throwing.
        return index >= 0 && index < stations.size() ? stations.get(index) : null;
    }

    @Override
    public Station getPrimaryStation() {
        Station station = mPrimaryStation;
        if (station != null) {
            return station;
        }
        // The lookup only scans stations already in mStations, so calling this before
        // getLiveStations has filled the list stores null and throws.
        int stationId = App.getSettings().getStationId();
        station = getStation(stationId);
        mPrimaryStation = station;
        if (station == null) {
            throw LangUtils.error("Can't find primary station");
        }
        return station;
    }

    @Override
    public Station getStation(int stationId) {
        // Linear scan that returns the first station with a matching ID, or null.
        for (Station station : mStations) {
            if (station.getId() == stationId) {
                return station;
            }
        }
        return null;
    }

    @Override
    public StationGroup getStationGroup() {
        return new StationGroup(getLiveStations());
    }

    @Override
    public List<StationLayout> getLiveStationLayouts(Station station) {
        App app = App.ctx();
        // Layouts are first filtered by authorization and layout type, then narrowed by
        // StationLayouts for the current configuration, then stripped of Underwriting layouts
        // without an active underwriting.
        List<StationLayout> result = StationLayouts.selectForConfiguration(filterAuthorized(station.getStationLayouts()), app);
        result = removeEmptyUnderwritings(station, result);
        // Sorting uses StationLayout's natural order and happens before the favorites slot is
        // inserted, so the sort never moves that slot.
        Collections.sort(result);
        return insertFavorites(station, result);
    }

    @Override
    public boolean hasAuthenticatedContent() {
        for (Station station : getLiveStations()) {
            if (station.hasAuthenticatedLiveContent()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initialize() {

    }

    @Override
    public List<Segment.ShortInfo> loadSegments(Station station, StationLayout layout) {
        return loadSegmentsImpl(station, layout.getFeedUrl(), layout, layout.isNewsRivers());
    }

    @Override
    public List<Segment.ShortInfo> loadSegments(String feedUrl) {
        return loadSegmentsImpl(null, feedUrl, null, true);
    }

    @Override
    public Segment getSegment(Segment.ShortInfo info) {
        // An internalId of 0 marks an entry that has no cache record; it becomes an in-browser
        // link whose URL is read from the summary field.
        if (info.internalId == 0L) {
            Segment segment = new Segment();
            segment.setImageUrl(info.getImageUrl());
            segment.setTitle("");
            segment.setDisplayMethod(Segment.DisplayMethod.IN_BROWSER_LINK);
            segment.setUrl(info.getSummary());
            return segment;
        } else {
            // Rebuilt from the cache record; the result is null when no record with that ID
            // remains.
            return mSegmentManager.getSegmentByInternalId(info.internalId);
        }
    }

    @Override
    public ChildSecurity getChildSecurity() {
        return mChildSecurity;
    }

    @Override
    public FavoriteManger getFavoriteManger(Station station) {
        // A new manager is created on each call.
        return new FavoriteManagerImpl(mApp, station);
    }

    @Override
    public Optional<Function<String, String>> getTritonAdsIdUrlFunc() {
        return tritonAdsUrlFunc;
    }

    @Override
    public Underwriting getUnderwriting(Station station, StationLayout layout) {
        final Underwriting underwriting;
        final int underwritingId = LangUtils.intValue(layout.getUnderwritingId());
        // An underwriting ID of 0 means the layout names no underwriting, so the next banner
        // underwriting is requested instead. Otherwise the station's first underwriting with that
        // ID is used. Either path can yield null, which is only logged.
        if (underwritingId == 0) {
            underwriting = UnderwritingManager.getNextBannerUnderwriting(station);
            if (underwriting == null) {
                Log.w(TAG, "Station doesn't contain proper ads");
            }
        } else {
            underwriting = Stream.of(station.getUnderwritings())
                    .filter((u) -> u.getUnderwritingId() == underwritingId)
                    .findFirst()
                    .executeIfAbsent(() -> Log.e(TAG, "cant find underwriting"))
                    .orElse(null);
        }
        return underwriting;
    }

    @Override
    public Registration.Model registration() {
        return mRegistration;
    }

    @Override
    public Migration.Model migration() {
        return new MigrationModel();
    }

    @Override
    public boolean isRbmUserAuthorized() {
        String login = SavedValues.getUserLogin();
        String password = SavedValues.getUserPassword();
        // RBM authorization here means only that both the saved login and the saved password are
        // non-empty.
        return LangUtils.isNotEmpty(login) && LangUtils.isNotEmpty(password);
    }

    @Override
    public boolean isUserAuthorized() {
        // AllegSw service login also counts for authenticated content
        return isRbmUserAuthorized() || AllegswLoginIntegration.isAuthorized();
    }

    private List<Segment.ShortInfo> loadSegmentsImpl(Station station, String feedUrl, StationLayout layout, boolean isRiver) {
        final boolean displayAuthenticated = Ctx.resBool(R.bool.displayAuthenticatedContent);
        final String basicHttpUser = Ctx.str(R.string.displayAuthenticatedContentAccount);
        final String basicHttpPassword = Ctx.str(R.string.displayAuthenticatedContentPassword);
        final boolean validBasicHttpCredentials = displayAuthenticated && LangUtils.isNotEmpty(basicHttpPassword) && LangUtils.isNotEmpty(basicHttpUser);
        final boolean displayAuthenticatedLayout = layout != null && layout.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated;
        final boolean userIsValid = isUserAuthorized();

        final String basicHttpAuth;
        // Basic HTTP credentials are sent only when the layout is displayAuthenticated, the user
        // is not authorized, the displayAuthenticatedContent flag is on, and the configured
        // account and password are both non-empty. An authorized user, or a call without a layout,
        // fetches with null auth.
        if (displayAuthenticatedLayout && !userIsValid && validBasicHttpCredentials) {
            basicHttpAuth = Credentials.basic(basicHttpUser, basicHttpPassword);
        } else {
            basicHttpAuth = null;
        }

        try {
            Segment2Info info = new Segment2Info(layout, isRiver);
            final String selection = layout == null ? null : layout.getSelection();
            // Without a layout there is no selection and the selection quantity is 0.
            final int selectionQuantity = layout == null ? 0 : layout.getSelectionQuantity();
            mSegmentManager.clearCache();
            List<Segment.ShortInfo> segmentList = new ArrayList<>(20);
            // For each fetched segment, parent info is set when a station is known, then the
            // segment is cached, which assigns its internal ID. Only after that is it converted,
            // so the ShortInfo carries the ID that getSegment needs.
            LiveFeeds.fetchNews(new URL(feedUrl), selection, selectionQuantity, null, basicHttpAuth, segment -> {
                if (station != null) {
                    ExtrasService.setupParentInfo(station, segment);
                }
                mSegmentManager.addToCache(feedUrl, segment);
                segmentList.add(info.apply(segment));
            });
            if (LangUtils.isNotEmpty(selection)) {
                // Puts selected segments ahead of unselected ones: lhs selected with rhs not gives
                // -1, the reverse gives 1, and equal flags give 0. Collections.sort is stable, so
                // feed order is kept within each group.
                Collections.sort(segmentList, (lhs, rhs) -> {
                    if (rhs.selected)  {
                        return lhs.selected ? 0 : 1;
                    } else  {
                        return lhs.selected ? -1 : 0;
                    }
                });
            }
            if (layout != null) {
                // Ads are mixed in only when a layout is given, so loadSegments(feedUrl) never
                // gets ads.
                handleAdsIntermixing(station, segmentList, layout);
            }
            return segmentList;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed feed URL yields Collections.emptyList, which is immutable, unlike the
            // list returned on success.
            return Collections.emptyList();
        }
    }



    private List<StationLayout> insertFavorites(Station station, List<StationLayout> layoutList) {
        // One slot beyond the layout count leaves room for the favorites layout.
        final List<StationLayout> resultList = new ArrayList<>(layoutList.size() + 1);
        resultList.addAll(layoutList);
        FavoriteManger favoriteManger = getFavoriteManger(station);
        if (favoriteManger.isEnabled()) {
            final StationLayout favoritesLayout = new StationLayout();
            favoritesLayout.setLayoutType("Favorite");
            favoritesLayout.setDisplayStyle(new SlDisplayStyle("med4x3"));
            favoritesLayout.setHeaderTitle(mApp.getString(R.string.favorites_holder_title));
            // getLayoutPosition must lie between 0 and the list size, or List.add throws
            // IndexOutOfBoundsException; layouts at and after that position shift back by one.
            resultList.add(favoriteManger.getLayoutPosition(), favoritesLayout);
        }
        return resultList;
    }

    private List<StationLayout> filterAuthorized(List<StationLayout> stationLayouts) {
        final boolean userIsValid = isUserAuthorized();
        final boolean userIsInvalid = !userIsValid;
        final boolean displayAuthenticated = Ctx.resBool(R.bool.displayAuthenticatedContent);
        // Removals go through a copy's iterator, so the station's own layout list is left
        // unchanged.
        List<StationLayout> result = new ArrayList<>(stationLayouts);
        for (Iterator<StationLayout> iterator = result.iterator(); iterator.hasNext();) {
            StationLayout layout = iterator.next();
            StationLayout.AuthenticateMode authenticateMode = layout.getAuthenticateMode();
            // A displayAuthenticated layout is dropped when the user is not authorized and the
            // displayAuthenticatedContent flag is off. A displayUnAuthenticated layout is dropped
            // when the user is authorized. For example, a logged-out user with the flag on keeps
            // displayAuthenticated layouts, which loadSegmentsImpl then fetches with the
            // configured basic credentials.
            boolean unauthForAuth = authenticateMode == StationLayout.AuthenticateMode.displayAuthenticated;
            boolean authForUnAuth = authenticateMode == StationLayout.AuthenticateMode.displayUnAuthenticated;
            boolean unauthForUnAuth = unauthForAuth && userIsInvalid && !displayAuthenticated;
            boolean authForAuth = authForUnAuth && userIsValid;
            if (unauthForUnAuth || authForAuth) {
                iterator.remove();
                continue;
            }
            // Layouts that pass the authorization rules are still dropped when their layout type
            // is not valid.
            if (!StationLayout.isValidLayoutType(layout.getLayoutType())) {
                iterator.remove();
            }
        }
        return result;
    }

    private List<StationLayout> removeEmptyUnderwritings(Station station, List<StationLayout> layoutList) {
        List<StationLayout> result = new ArrayList<>(layoutList);
        for (Iterator<StationLayout> iterator = result.iterator(); iterator.hasNext();) {
            final StationLayout layout = iterator.next();
            final String type = layout.getLayoutType();
            // getUnderwriting runs for every layout, not only Underwriting ones, and logs whenever
            // it finds none.
            Underwriting underwriting = getUnderwriting(station, layout);
            boolean isUnderwriting = "Underwriting".equals(type);
            boolean noUnderwriting = underwriting == null || !underwriting.isActive();
            // Only Underwriting layouts can be dropped here, and only when their underwriting is
            // missing or inactive.
            if (isUnderwriting && noUnderwriting) {
                iterator.remove();
            }
        }
        return result;

    }

    private static void handleAdsIntermixing(Station station, List<Segment.ShortInfo> segmentList, StationLayout layout) {
        final int frequency = LangUtils.intValue(layout.getUnderwritingAdFrequency());
        final int initial = LangUtils.intValue(layout.getUnderwritingAdInitial());
        // An initial value of 0 turns ad intermixing off whatever the frequency is.
        if (initial == 0) {
            return;
        }
        List<VisualAd> visualAds = getVisualAds(station, layout);
        LinkedList<Segment.ShortInfo> visualAdAsSegmentList = transformToSegments(visualAds);
        // Shuffling varies which ads appear at the slots that mixToList fills using initial and
        // frequency.
        Collections.shuffle(visualAdAsSegmentList);

        CollectionUtils.mixToList(segmentList, visualAdAsSegmentList, initial, frequency);
    }

    private static LinkedList<Segment.ShortInfo> transformToSegments(List<VisualAd> visualAdList) {
        // Collections2.transform returns a lazy view; copying it into a LinkedList gives a mutable
        // list that shuffle and mixToList can change.
        Collection<Segment.ShortInfo> visualAds = Collections2.transform(visualAdList, VisualAd::toSegmentShortInfo);
        return new LinkedList<>(visualAds);
    }

    private static List<VisualAd> getVisualAds(Station station, StationLayout layout) {
        final List<VisualAd> visualAds = new ArrayList<>();
        final int underwritingId = LangUtils.intValue(layout.getUnderwritingId());
        // Only a positive ID selects one underwriting, and an ID the station does not have yields
        // no ads. A zero or negative ID collects ads from every underwriting of the station.
        final boolean specificUnderwriting = underwritingId > 0;
        if (specificUnderwriting) {
            final Underwriting underwriting = station.findUnderwritingById(underwritingId);
            if (underwriting != null) {
                visualAds.addAll(getVisualAds(layout, underwriting));
            }
        } else {
            for (Underwriting underwriting : station.getUnderwritings()) {
                visualAds.addAll(getVisualAds(layout, underwriting));
            }
        }
        return visualAds;
    }

    private static Collection<VisualAd> getVisualAds(StationLayout layout, Underwriting underwriting) {
        final StationLayout.DisplayStyle displayStyle = StationLayout.DisplayStyle.parse(layout.getDisplayStyle().getValue());
        final StationLayout.DisplayStyle.AspectRatio aspectRatio = displayStyle.aspectRatio;
        // RSSThumbnail ads are first narrowed to those whose width/height ratio is closest to the
        // layout's aspect ratio.
        Collection<VisualAd> visualAds = aspectRatio.closestTo(underwriting.findVisualAdsByStyle("RSSThumbnail"), new VisualAd2RatioFunction());
        // Target widths: 400 and 533 are 300 times 4/3 and 16/9; RECT targets 600, and any other
        // ratio keeps 300.
        int approxWidth = 300;
        switch (aspectRatio) {
            case RATIO_4x3:
                approxWidth = 400;
                break;
            case RATIO_16x9:
                approxWidth = 533;
                break;
            case RECT:
                approxWidth = 600;
                break;
            default:
                break;
        }
        // The ads whose width is nearest the target are kept; for example, with a target of 400,
        // ads 320 and 480 wide both differ by 80.
        return CollectionUtils.findClosest(approxWidth, visualAds, new VisualAdWidthDiff(), Ordering.natural());

    }


    /**
     * Converts a fetched Segment into the ShortInfo shown in lists, carrying the internal ID that
     * the cache assigned.
     */
    private static class Segment2Info implements com.google.common.base.Function<Segment, Segment.ShortInfo> {
        private final StationLayout stationLayout;
        private final boolean useShortDescription;

        Segment2Info(StationLayout stationLayout, boolean isRiver) {
            this.stationLayout = stationLayout;
            useShortDescription = isRiver;
        }

        @Override
        public Segment.ShortInfo apply(Segment segment) {
            String imageUrl = segment.getImageUrl();
            if (stationLayout != null) {
                // Thumbnail URLs are resolved through the layout only when one exists; otherwise
                // the segment's own image URL is kept.
                imageUrl = stationLayout.resolveThumbnailUrl(imageUrl);
            }
            long iid = segment.getInternalId();
            // The short description is filled in only for river feeds; loadSegments(feedUrl)
            // always passes true.
            return new Segment.ShortInfo(iid, segment.getTitle(), imageUrl, segment.hasAudio(), segment.hasVideo(),
                            segment.getCategory(), segment.isSelected(), useShortDescription ? segment.getShortDescription() : null, segment.getStartDate(), segment.getEndDate());
        }
    }

    /**
     * Maps an ad to the ratio of its width and height, which closestTo compares with the layout's
     * aspect ratio.
     */
    static class VisualAd2RatioFunction implements com.google.common.base.Function<VisualAd, Float> {
        @Override
        public Float apply(VisualAd visualAd) {
            return StationLayout.DisplayStyle.AspectRatio.ratio(visualAd.getWidth(), visualAd.getHeight());
        }
    }

    static class VisualAdWidthDiff implements Function2<Integer, VisualAd, Integer> {
        @Override
        public Integer apply(Integer width, VisualAd visualAd) {
            // Absolute width distance; for example, a target of 400 and an ad 533 wide give 133.
            return Math.abs(width - visualAd.getWidth());
        }
    }

}

/*
 * Boots the application process. onCreate configures HTTP, the player, analytics, image loading,
 * alarms and social login, builds the model, and then starts a station-group initialization that
 * runs off the main thread. That initialization reports its progress through a BehaviorSubject of
 * InitializationState, which other code reads through getInitialization. It waits up to ten
 * seconds for a network, loads the station list with retries and checks registration. It then
 * either completes the subject or emits a state asking for station choice, registration or error
 * handling. Static helpers give process-wide access to the App instance, settings, user-agent
 * strings, toasts, and closing or restarting the app.
 */
package com.calravel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.commons.lang.Arrays;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.AppComponents;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.model.impl.ModelFactoryAndroid;
import com.calravel.model.rbm.Credentials;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.impl.StationUtils;
import com.calravel.player.SbtPlayer;
import com.calravel.pra.allegsw.membership.AllegswLoginIntegration;
import com.calravel.pra.app.alarm.Alarm;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.metrics.Metrics;
import com.calravel.pra.nowplaying.model.NowPlayingService;
import com.calravel.pra.nowplaying.service.NpService;
import com.calravel.pra.pbs.passport.PbsPassportManager;
import com.calravel.pra.pbs.passport.PbsPassportManagerImpl;
import com.calravel.pra.pbs.schedule.alarm.ProgramAlarmManager;
import com.calravel.pra.player.NotificationHelper;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.cast.CastHelper;
import com.calravel.pra.player.service.MediaService;
import com.calravel.pra.registration.Registration;
import com.calravel.pra.registration.app.InteractorImpl;
import com.calravel.service.StationsCacheService;
import com.calravel.service.TimeService;
import com.calravel.utils.Resizer;
import com.calravel.utils.SavedValues;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

public class App extends BaseApp implements AppComponents {

    private static final String TAG = "Public Radio App";

    static {
        // Runs once when the class loads, before any App instance exists, so vector drawables
        // referenced from resources work through AppCompat in every later component.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Attempt cap used by loadStationGroup both to stop retrying and to suppress the last
     * SERVICE_ERROR_RETRY; 5 means one first try plus four retries.
     */
    public static final int LOADING_STATIONS_RETRY_ATTEMPTS = 5;
    /**
     * Milliseconds processStart waits overall, covering both the first check and any wait for a
     * network, before reporting CONNECTION_ERROR.
     */
    public static final int WAITING_FOR_WIFI_TIMEOUT = 10_000;
    /**
     * Seconds between station-list retries, so a run that fails every time spends about 20 seconds
     * waiting.
     */
    public static final long LOADING_STATIONS_RETRY_DELAY_SEC = 5;

    /**
     * Daily station refresh started in onCreate and disposed in onTerminate.
     */
    private Disposable autoRefreshService;
    public static final String ERROR_EVENT = "error-event";
    public static final String ERROR_DESTINATION = "error-destination";
    public static final String ERROR_OBJECT = "error-object";
    public static final String CLOSE_APPLICATION_EVENT = "close-application-event";
    /**
     * Process-wide flag; close() sets it false before broadcasting CLOSE_APPLICATION_EVENT.
     */
    public static boolean applicationRunning;

    private NotificationHelper mPlayerNotification;
    private MetricsModel mMetric;
    private Model mModel;
    private TimeService timeService;
    private Alarm alarm;

    private CacheDatabase mCacheDb;
    private ProgramAlarmManager mProgramAlarmManager;

    /**
     * Guava memoize builds PbsPassportManagerImpl on the first pbsCove() call and returns that
     * same instance afterwards, also across threads.
     */
    private final Supplier<PbsPassportManager> mCoveManagerSupplier =
            Suppliers.memoize(PbsPassportManagerImpl::new);

    private NowPlayingService mNowPlaying;
    private UnderwritingManager underwritingManager;

    private final NpService npService = new NpService();
    // helper instance for convenient access to Player class
    Player player;
    /**
     * Progress of station-group initialization; created in the constructor so getInitialization
     * returns a subject even before onCreate runs.
     */
    private final BehaviorSubject<InitializationState> initialization;

    private MediaService mediaService;

    public App() {
        initialization = BehaviorSubject.create();
    }

    public static App ctx() {
        return (App) BaseApp.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // When installingLeakCanary reports true, none of the setup below runs, so every field it
        // assigns stays null in that process.
        if (installingLeakCanary()) {
            return;
        }
        mCacheDb = CacheDatabase.get(this);

        // Set globally before any model or player is built, so Httpx requests carry the combined
        // user agent and a 30 second read timeout.
        Httpx.Config.GLOBAL.userAgent = getUserAgent();
        Httpx.Config.GLOBAL.readTimeout = 30_000;

        // Failures to update the security provider are only logged; startup continues.
        installProviders();

        SbtPlayer.CONFIG.setYoutubeDevKey(getString(R.string.youtubeDeveloperKey));
        SbtPlayer.CONFIG.setUserAgent(getUserAgent());
        // Cast remote playback in the player config is switched on only when CastHelper reports
        // casting enabled; otherwise the config is left as it was.
        if (CastHelper.isEnabled()) {
            SbtPlayer.CONFIG.useCastRemoteFlag = true;
        }

        String flurryKey = getResources().getString(R.string.flurryAPIKey);
        // Analytics starts only when the key resource is non-empty, so a build with an empty key
        // runs without it.
        if (LangUtils.isNotEmpty(flurryKey)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(this, flurryKey);
        }

        mMetric = new Metrics(this);

        SavedValues.setContext(this);

        initImageLoader();

        mProgramAlarmManager = new ProgramAlarmManager(this);

        mModel = new ModelFactoryAndroid(this).create();

        timeService = new TimeService(this);
        mPlayerNotification = new NotificationHelper(this);
        mNowPlaying = new NowPlayingService(this);
        underwritingManager = new UnderwritingManager();

        // interval(1, DAYS) first fires one day after start, not at once. Each tick fetches
        // stations and broadcasts the update intent only on success. A failed fetch is logged and
        // the next day's tick still runs. The fetched list is not kept here.
        autoRefreshService = Observable.interval(1, TimeUnit.DAYS)
                .subscribe(aLong -> Exceptional.of(StationUtils::getStations)
                        .ifPresent(stations -> sendBroadcast(new Intent("skyblue.StationInfoUpdateBroadcast")))
                        .ifException(e -> Log.i(TAG, "Error during daily stations update"))
                , e -> Log.i(TAG, "Error scheduling daily station update", e));

        alarm = new Alarm();
        alarm.register(this);
        alarm.acquireLocks();

        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitterConsumerKey),
                getString(R.string.twitterConsumerSecret));

        TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build();

        Twitter.initialize(twitterConfig);
        player = Player.create(ctx());
        // Must come after mModel is assigned, because processStart calls model() on its first
        // step; initialization therefore begins on every process creation.
        initializeStationGroup();
    }

    @Override
    public void onTerminate() {
        // Stops the daily station refresh.
        autoRefreshService.dispose();
        super.onTerminate();
    }

    public void initializeStationGroup() {
        // Returns early while the subject holds a state and has not completed, so a second call
        // during a run starts nothing; on the first call the subject has no value yet and the run
        // proceeds.
        if (isIniting()) {
            return;
        }
        BehaviorSubject<InitializationState> initialization = this.initialization;
        // STARTED is emitted synchronously, before the io work, so isIniting is already true for
        // any call that follows.
        initialization.onNext(InitializationState.STARTED);
        // processStart runs on an io thread; its outcome arrives only as states on the subject.
        Completable.fromAction(() -> processStart(initialization))
                .subscribeOn(Schedulers.io())
                .subscribe();
        // When RESTART_BRANDED is pushed into the subject (this class never emits it),
        // startBranded reruns on the main thread with the saved station id, skipping the
        // connectivity wait.
        initialization
                .filter(state -> state == InitializationState.RESTART_BRANDED)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> startBranded(getSettings().getStationId(), initialization));
        // RETRY reruns the whole of processStart on io, connectivity wait included.
        initialization
                .filter(state -> state == InitializationState.RETRY)
                .observeOn(Schedulers.io())
                .subscribe(state -> processStart(initialization));
    }

    private boolean isIniting() {
        return initialization.hasValue() && !initialization.hasComplete();
    }

    private void processStart(Subject<InitializationState> subject) {
        // Authorized users get basic-auth credentials installed before any station request is
        // made.
        if (model().isRbmUserAuthorized()) {
            Httpx.installBasicAuthenticator(SavedValues.getUserLogin(), SavedValues.getUserPassword());
        }
        boolean stationRetrieved, hasBranding;
        SettingsProvider settings = getSettings();
        // Worked example: resource stationId 42 and saved id 7 give hasBranding true, the saved id
        // is overwritten with 42 and startup loads 42; resource 0 with saved 7 gives hasBranding
        // false, and startup asks for station selection instead of loading.
        int brandingStationId = getBrandStationId();
        int stationId = settings.getStationId();
        hasBranding = brandingStationId != 0;
        stationRetrieved = stationId != brandingStationId;
        if (!hasBranding) brandingStationId = stationId;
        // Branded builds force the saved station to the branding id whenever the two differ.
        if (hasBranding && stationRetrieved) {
            settings.setStationId(brandingStationId);
        }
        final int startStationId = brandingStationId;
        // Emits at once and then every second on RxJava's computation scheduler. The subscribe
        // callbacks below, including startBranded, run on the io scheduler: disposing the interval
        // from another thread interrupts its own, which would break startBranded's blocking load.
        Observable<Boolean> o = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .map(tick -> isDeviceOnline());
        // A separate subscription to the cold interval: it turns Wi-Fi on, reports
        // WAITING_FOR_CONNECTION, polls each second until online and then reports
        // CONNECTION_ESTABLISHED.
        Single<Boolean> deviceOnlineSingle = o.filter(k -> k)
                .firstOrError()
                .doOnSubscribe(u -> {
                    ((WifiManager) ctx().getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
                    subject.onNext(InitializationState.WAITING_FOR_CONNECTION);
                })
                .doOnSuccess(k -> subject.onNext(InitializationState.CONNECTION_ESTABLISHED));
        // Takes the very first check. If the device is already online, deviceOnlineSingle is never
        // subscribed, so Wi-Fi is not touched and no waiting states are emitted; otherwise
        // switchIfEmpty falls back to it.
        o.firstElement()
                .filter(k -> k)
                .switchIfEmpty(deviceOnlineSingle)
                .ignoreElement()
                .timeout(WAITING_FOR_WIFI_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(() -> {
                    // Unbranded builds stop here and hand station choice to the UI, leaving the
                    // subject open.
                    if (hasBranding) {
                        try {
                            startBranded(startStationId, subject);
                        } catch (Exception e) {
                            // Exceptions from startBranded, including running out of station-list
                            // retries, become CONNECTION_ERROR.
                            subject.onNext(InitializationState.CONNECTION_ERROR);
                        }
                    } else {
                        subject.onNext(InitializationState.REQUESTING_STATION_SELECTION);
                    }
                }, e -> {
                    logError(e);
                    subject.onNext(InitializationState.CONNECTION_ERROR);
                });
    }

    private void startBranded(int brandingStationId, Subject<InitializationState> subject) {
        // A failed daily membership check is only logged and does not stop loading.
        Try<Void> aTry = Try.run(AllegswLoginIntegration::ensureUserStatusOnDailyBasis);
        if (aTry.isFailure()) Log.e(TAG, "error checking AllegswLoginIntegration", aTry.getException());
        // Blocks this thread until the station list loads or retries run out; a thrown exception
        // passes to the caller.
        loadStationGroup(brandingStationId, subject);
        Try<Registration.FormConfig> registrationCheck = checkRegistration();
        // A successful non-null form config means registration is still needed: the stream-change
        // flag is reset and the subject stays open. Otherwise, including a failed check, the
        // subject completes and initialization ends.
        if (registrationCheck.isSuccess() && registrationCheck.get() != null) {
            StationUtils.isStreamsChanged = false;
            subject.onNext(InitializationState.REQUESTING_REGISTRATION);
        } else {
            subject.onComplete();
        }
    }

    protected Try<Registration.FormConfig> checkRegistration() {
        // Credentials are read before the login check so the new-device metric fires only when the
        // check succeeds, returns no form and no credentials are stored; the result is returned
        // unchanged either way.
        final Optional<Credentials> creds = ctx().model().registration().getCreds();
        final Try<Registration.FormConfig> t = new InteractorImpl().checkLogin();

        if (t.isSuccess()) {
            if (t.get() == null && !creds.isPresent()) {
                ctx().metrics().newDevice();
            }
        }
        return t;
    }

    public void loadStationGroup(int brandingStationId, Subject<InitializationState> subject) {
        // Counts failed attempts for this call only; shared with the doOnError below.
        AtomicInteger counter = new AtomicInteger();
        List<Station> list = Single.fromCallable(StationUtils::getStations)
                .doOnError(e -> {
                    // Every failed attempt but the fifth emits SERVICE_ERROR_RETRY, since the
                    // fifth is not retried.
                    if (counter.incrementAndGet() != LOADING_STATIONS_RETRY_ATTEMPTS) {
                        subject.onNext(InitializationState.SERVICE_ERROR_RETRY);
                    }
                })
                .retryWhen(countAndWait(LOADING_STATIONS_RETRY_ATTEMPTS, LOADING_STATIONS_RETRY_DELAY_SEC, TimeUnit.SECONDS, Schedulers.newThread()))
                .blockingGet();
        // Linear search for the branding id; with no match, the saved station name is left
        // unchanged.
        for (Station station : list) {
            if (station.getId() == brandingStationId) {
                getSettings().setStationName(station.getName());
                return;
            }
        }
    }

    protected int getBrandStationId() {
        // Zero here marks a build without branding, as processStart treats it.
        return getResources().getInteger(R.integer.stationId);
    }

    public CacheDatabase cacheDb() {
        return mCacheDb;
    }

    public NotificationHelper notification() {
        return mPlayerNotification;
    }

    public TimeService getTimeService() {
        // Reads the field from the process instance returned by ctx(), not from this.
        return ctx().timeService;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    private void installProviders() {
        try {
            // Updates the security provider through Google Play services; the call blocks until
            // done.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(TAG, "Can't repair Google Play Service", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "Google Play Services not available.", e);
        }
    }

    /**
     * Yields segment/version (model; Android release), e.g. echoes/<versionName> (<Build.MODEL>;
     * Android <release>) when the segment resource is empty.
     */
    public static String getUserAgentAppFlavor() {
        return MessageFormat.format("{0}/{1} ({2}; {3} {4})"
                , getUserAgentSegment()
                , getApplicationVersion()
                , Build.MODEL
                , "Android"
                , Build.VERSION.RELEASE
        );
    }

    public static String getUserAgent() {
        // A missing http.agent property becomes an empty string, so the result then starts with a
        // single space before the app flavor.
        return Strings.nullToEmpty(System.getProperty("http.agent")) + " " + getUserAgentAppFlavor();
    }

    private static String getUserAgentSegment() {
        final String result = Res.str(R.string.app__user_agent_segment);
        // An empty resource string falls back to "echoes".
        return result.isEmpty() ? "echoes" : result;
    }

    /**
     * Two hex halves joined by "_", the first from the package name's hash and the second from
     * getStableDeviceId's hash, so the id differs per app and per device.
     */
    public String getDeviceInstallationId() {
        return Long.toHexString(toPositiveLong(getPackageName().hashCode()))
                + "_"
                + Long.toHexString(toPositiveLong(getStableDeviceId().hashCode()));
    }

    private static long toPositiveLong(int value) {
        // Maps negatives above Integer.MAX_VALUE so the mapping stays one-to-one. For example, -1
        // becomes 2147483647 + 1 = 2147483648 (0x80000000) and Integer.MIN_VALUE becomes
        // 4294967295 (0xffffffff). Values from 0 to 0x7fffffff stay as they are.
        return value >= 0 ? value : ((long) Integer.MAX_VALUE - value);
    }

    public static String getApplicationName() {
        return ctx().getString(R.string.app_name);
    }

    public static String getApplicationVersion() {
        String result;
        try {
            // A NameNotFoundException yields an empty version, which then appears as an empty
            // field in the user agent.
            result = ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            result = "";
        }
        return result;
    }

    public static boolean isApplicationRunning() {
        return applicationRunning;
    }

    public static void setApplicationRunning(boolean applicationRunning) {
        App.applicationRunning = applicationRunning;
    }

    public static StationsCacheService getStationsService() {
        // Looked up on each call with the current settings' credentials provider.
        return StationsCacheService.getInstance(getSettings().getCredentialsProvider());
    }

    public static SettingsProvider getSettings() {
        return SettingsProvider.getInstance();
    }

    public static void toast(CharSequence message) {
        // Logs first, then posts to the main looper so this may be called from any thread; the
        // toast appears when the main thread runs the post.
        Log.d(TAG, "App.toast(\"" + message + "\")");
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx(), message, Toast.LENGTH_LONG)
                .show());
    }

    public static void toast(int message, Object... args) {
        // Formats the string resource with args through getString before showing it.
        toast(ctx().getString(message, args));
    }

    /**
     * Builds fully qualified intent action and extra names by prefixing the short name.
     */
    public static final class keys {
        public static String action(String shortName) {
            return "com.calravel.pra.echoes.intent.action." + shortName;
        }

        public static String extra(String shortName) {
            return "com.calravel.pra.echoes.intent.extra." + shortName;
        }
    }

    public void startMediaService() {
        class MediaManager {
            final MediaBrowserCompat browser;
            final MediaBrowserCompat.ConnectionCallback callback =
                    new MediaBrowserCompat.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            browser.getSessionToken();
                        }
                    };

            MediaManager(App context) {
                this.browser = new MediaBrowserCompat(context,
                        new ComponentName(context, MediaService.class),
                        callback, null);
            }
        }
        // Start the media playback service.
        startService(new Intent(this, MediaService.class));
    }

    private void initImageLoader() {
        // Per-image defaults: a 500 ms fade-in, the target view cleared before each load, and
        // caching both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(500))
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Two download threads and a 100 MB disk cache. A 10 MB weakly referenced memory cache
        // holds one decoded size per image, at most 800x800 pixels. Images are fetched through
        // Resizer's downloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(2)
                .diskCacheSize(LangUtils.units.MB(100))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(800, 800)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(LangUtils.units.MB(10))
                .defaultDisplayImageOptions(options)
                .imageDownloader(new Resizer.CustomImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
        // Library logging follows BuildConfig.DEBUG, which the build config here sets to false.
        L.writeLogs(BuildConfig.DEBUG);
    }

    public ProgramAlarmManager getProgramAlarmManager() {
        return mProgramAlarmManager;
    }

    @Override
    public Model model() {
        return mModel;
    }

    @Override
    public MetricsModel metrics() {
        return mMetric;
    }

    @Override
    public NowPlayingService nowPlaying() {
        return mNowPlaying;
    }

    public NpService nowPlayingLiveData() {
        return npService;
    }

    @Override
    public PbsPassportManager pbsCove() {
        return mCoveManagerSupplier.get();
    }

    public UnderwritingManager getUnderwritingManager() {
        return underwritingManager;
    }

    /**
     * Same subject processStart writes to; callers may both observe states and push RETRY or
     * RESTART_BRANDED into it.
     */
    public Subject<InitializationState> getInitialization() {
        return initialization;
    }
    public static Player getAudioService(){
        // Returns the Player created near the end of onCreate; null before that point.
        return ctx().player;
    }

    /**
     * Progress states of station-group initialization. SERVICE_ERROR_RETRY and the connection
     * states are intermediate. A run either completes the subject or stops at
     * REQUESTING_STATION_SELECTION, REQUESTING_REGISTRATION or CONNECTION_ERROR.
     */
    public enum InitializationState {
        REQUESTING_STATION_SELECTION,
        REQUESTING_REGISTRATION,
        @Deprecated RESTART_BRANDED,
        RETRY,
        WAITING_FOR_CONNECTION,
        CONNECTION_ESTABLISHED,
        CONNECTION_ERROR,
        SERVICE_ERROR_RETRY,
        STARTED
    }

    public enum Network {MOBILE, WIFI, UNKNOWN}


    public static void restart(Boolean... kill) {
        // Both flags are read through Arrays.getElement with true as the fallback argument; index
        // 1 controls the toast and index 0 is passed on to close as its kill flag.
        if (Arrays.getElement(kill, 1, true)) {
            toast("Restarting...");
        }
        close(Arrays.getElement(kill, 0, true));
        // The InitialActivity launch is scheduled 750 ms after close returns and runs on the
        // Timer's background thread. FLAG_ACTIVITY_NEW_TASK is needed because the application
        // context, not an activity, starts it.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent i = new Intent(App.ctx(), InitialActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.ctx().startActivity(i);
            }
        }, 750);
    }

    public static void close(Boolean... kill) {
        // Clears the running flag and notifies receivers of CLOSE_APPLICATION_EVENT before any
        // exit is scheduled.
        App.setApplicationRunning(false);
        App.ctx().sendBroadcast(new Intent(App.CLOSE_APPLICATION_EVENT));
        if (Arrays.getElement(kill, 0, true)) {
            // new Handler() binds to the calling thread's Looper, so close, and restart through
            // it, must run on a thread that has one, such as the main thread; the process then
            // exits one second later.
            Handler h = new Handler();
            h.postDelayed(() -> Runtime.getRuntime().exit(0), 1000);
        }
    }

    public static boolean isDeviceOnline() {
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connecting network counts as online; no active network gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public static boolean isAccessibilityWithTouchEnabled() {
        AccessibilityManager am = (AccessibilityManager) ctx().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing service is treated as touch exploration enabled.
        return am == null || am.isTouchExplorationEnabled();
    }

    private static Function<Flowable<Throwable>, Publisher<?>> countAndWait(int maxRetries, long delay, TimeUnit unit, Scheduler scheduler) {
        // Each error from the source is counted first, and the stream ends at the maxRetries-th
        // one, which stops retrying. Errors let through are logged and delayed by a timer whose
        // tick triggers the resubscription.
        return flowable -> flowable.takeWhile(createCounter(maxRetries))
                .doOnNext(App::logError)
                .flatMap(createTimer(delay, unit, scheduler));
    }

    private static <T> Predicate<T> createCounter(int maxRetries) {
        AtomicInteger ai = new AtomicInteger();
        // The counter lives in the predicate, so each countAndWait call starts from zero; it
        // returns false on exactly the maxRetries-th call.
        return throwable -> ai.incrementAndGet() != maxRetries;
    }

    private static void logError(Throwable throwable) {
    }

    private static <T> Function<T, Publisher<?>> createTimer(long delay, TimeUnit unit, Scheduler scheduler) {
        // Ignores the error value; only the delay matters.
        return throwable -> Flowable.timer(delay, unit, scheduler);
    }

    public Optional<MediaService> getMediaService() {
        // Empty until setMediaService has been called with a non-null service.
        return Optional.ofNullable(mediaService);
    }

    public void setMediaService(MediaService mediaService) {
        this.mediaService = mediaService;
    }
}

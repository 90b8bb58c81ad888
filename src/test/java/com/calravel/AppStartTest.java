/*
 * Drives the app's start through each path it can take: branded, station picked by the user,
 * required registration completed or cancelled, no connection, a service that stays down or comes
 * back, and a saved station replaced by the brand. Each path is chosen by an App subclass named in
 * @Config, whose onCreate sets the stub's flags, points RxJavaPlugins' schedulers at CLOCK and
 * records initialization states in STATES before calling super.onCreate. The helpers move CLOCK 5
 * s on each evaluation of their condition so retry and connection waits elapse. Robolectric starts
 * no activity by itself, so the tests build each started one and hand results back with
 * receiveResult. tearDown clears the shared stub, plugins and STATES, which are static and would
 * otherwise leak into the next test.
 */
package com.calravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calravel.activity.AddStationActivity;
import com.calravel.activity.InitialActivity;
import com.calravel.activity.MainActivity;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pra.registration.app.InteractorImpl;
import com.calravel.pra.registration.app.RegistrationActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stationservice.StationServiceStub;

import static android.os.Looper.getMainLooper;
import static com.calravel.StartSupport.awaitCondition;
import static com.calravel.StartSupport.awaitNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android runs it: App.onCreate, then InitialActivity, against the station service's stub.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Stands in for a scheduler whose time the test moves: the retries' waits, or the connection wait. */
    static final TestScheduler CLOCK = new TestScheduler();
    /**
     * Each state the start emits, in order, filled only by the subclasses that subscribe;
     * synchronized since the emitting and reading threads may differ.
     */
    static final List<App.InitializationState> STATES = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @After
    public void tearDown() {
        // Without these resets a later test would start with the service down or registration
        // required, with CLOCK as its scheduler and old states counted.
        StationServiceStub.reset();
        RxJavaPlugins.reset();
        STATES.clear();
    }

    @Test
    public void brandedStartOpensMainActivity() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();

        awaitMain(splash);
        // 101 is the station the default App brands to, as brandIdReplacesAnotherSavedStation also
        // expects.
        assertEquals(101, SettingsProvider.getInstance().getStationId());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(application = UnbrandedApp.class)
    public void unbrandedStartOpensMainActivityForTheChosenStation() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        Button select = splash.findViewById(R.id.selectFavoriteButton);
        awaitCondition("the select button", () -> select.getVisibility() == View.VISIBLE);
        select.performClick();
        // A cancelled pick leaves the select button showing so the user can choose again.
        Intent pick = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, select.getVisibility());

        AddStationActivity stations = Robolectric.buildActivity(AddStationActivity.class, pick).setup().get();
        // The station list is the content view's first child.
        ListView list = (ListView) ((ViewGroup) stations.findViewById(android.R.id.content)).getChildAt(0);
        // More than one row is needed so that position 1, clicked below, exists.
        awaitCondition("the station list", () -> list.getAdapter() != null && list.getCount() > 1);
        list.performItemClick(null, 1, 0);
        assertTrue(stations.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stations).getResultCode());
        // No data comes back with the result; the assertions read the chosen station from
        // SettingsProvider.
        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, null);

        awaitMain(splash);
        assertEquals(SettingsProvider.getInstance().getStationId(), App.ctx().model().getLiveStations().get(0).getId());
        // Not 101, so the station came from the pick and not from a brand.
        assertNotEquals(101, SettingsProvider.getInstance().getStationId());
    }

    @Test
    @Config(application = RegistrationApp.class)
    public void requiredRegistrationSavesCredentialsThenOpensMainActivity() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // With registration required, the splash's first started activity is the registration
        // form.
        Intent register = awaitNextActivity(splash);
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, register).setup().get();
        List<View> inputs = new ArrayList<>();
        awaitCondition("the form", () -> {
            // Cleared on each try so a retried search doesn't list views twice.
            inputs.clear();
            return !views(form.findViewById(android.R.id.content), inputs).isEmpty();
        });
        for (View view : inputs) {
            if (view instanceof EditText) {
                ((EditText) view).setText("Ann");
            }
        }
        // views collects in layout order, so the last one is taken as the form's submit button,
        // clicked after every text input holds Ann.
        inputs.get(inputs.size() - 1).performClick();
        awaitCondition("the registration", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(App.ctx().model().isRbmUserAuthorized());

        shadowOf(splash).receiveResult(register, Activity.RESULT_OK, null);
        awaitMain(splash);
        // The service now knows the device: no form is asked again.
        assertNull(new InteractorImpl().checkLogin().get());
    }

    @Test
    @Config(application = RegistrationApp.class)
    public void cancelledRegistrationClosesTheSplash() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        Intent register = awaitNextActivity(splash);
        shadowOf(splash).receiveResult(register, Activity.RESULT_CANCELED, null);

        assertTrue(splash.isFinishing());
        assertFalse(App.ctx().getInitialization().hasComplete());
    }

    @Test
    @Config(application = OfflineApp.class)
    public void noConnectionShowsTheDialogAndRetryStartsAgain() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        AlertDialog dialog = awaitConnectionDialog();
        // With no active network, the start waits in WAITING_FOR_CONNECTION and asks through the
        // dialog.
        assertTrue(STATES.contains(App.InitializationState.WAITING_FOR_CONNECTION));
        ConnectivityManager cm = (ConnectivityManager) App.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network must be in place before Retry, or the retry would find no
        // connection again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMain(splash);
    }

    @Test
    @Config(application = ServiceDownApp.class)
    public void serviceThatStaysDownIsTriedFiveTimesThenExitClosesTheApp() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        AlertDialog dialog = awaitConnectionDialog();
        // Five failed attempts give four SERVICE_ERROR_RETRY states, the first attempt being no
        // retry; after the fifth the dialog shows.
        assertEquals(4, Collections.frequency(STATES, App.InitializationState.SERVICE_ERROR_RETRY));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Only what is due runs: App.close also schedules the process's exit a second later.
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(application = ServiceDownApp.class)
    public void serviceBackBeforeTheLastAttemptCompletesTheStart() {
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // Each evaluation moves CLOCK 5 s, letting one retry wait pass, and polling stops at
        // exactly two retries, before the last attempt.
        awaitCondition("two failed attempts", () -> {
            CLOCK.advanceTimeBy(5, TimeUnit.SECONDS);
            return Collections.frequency(STATES, App.InitializationState.SERVICE_ERROR_RETRY) == 2;
        });
        // The service answers again, so the next attempt succeeds and the start reaches
        // MainActivity.
        StationServiceStub.setDown(false);

        awaitMain(splash);
    }

    @Test
    @Config(application = OtherStationSavedApp.class)
    public void brandIdReplacesAnotherSavedStation() {
        StartSupport.awaitStartCompleted();

        // Station 202 was saved before the start; the brand's 101 replaces it both in settings and
        // as the first live station.
        assertEquals(101, SettingsProvider.getInstance().getStationId());
        assertEquals(101, App.ctx().model().getLiveStations().get(0).getId());
    }

    private static AlertDialog awaitConnectionDialog() {
        awaitCondition("the connection dialog", () -> {
            CLOCK.advanceTimeBy(5, TimeUnit.SECONDS);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // The latest showing dialog is taken to be the connection dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void awaitMain(Activity splash) {
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        awaitCondition("a next activity", () -> {
            CLOCK.advanceTimeBy(5, TimeUnit.SECONDS);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        // The splash's first started activity must be MainActivity, not another screen.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The form's inputs and its button, in order. */
    private static List<View> views(View view, List<View> out) {
        // An EditText or Button is collected without looking inside it, while other groups are
        // searched child by child.
        if (view instanceof EditText || view instanceof Button) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static class UnbrandedApp extends App {
        @Override
        protected int getBrandStationId() {
            // A brand station id of 0 makes the start unbranded, so the user picks the station.
            return 0;
        }
    }

    public static class RegistrationApp extends App {
        @Override
        public void onCreate() {
            // Set before super.onCreate so the start sees the flag from its first request.
            StationServiceStub.setRegistrationRequired(true);
            super.onCreate();
        }
    }

    public static class OfflineApp extends App {
        @Override
        public void onCreate() {
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // Computation-scheduler timers now run on CLOCK, so the test decides when waits end.
            RxJavaPlugins.setComputationSchedulerHandler(s -> CLOCK);
            // Subscribed before super.onCreate so the first states are recorded too.
            getInitialization().subscribe(STATES::add);
            super.onCreate();
        }
    }

    public static class ServiceDownApp extends App {
        @Override
        public void onCreate() {
            StationServiceStub.setDown(true);
            // New-thread scheduler work, here the retries' waits, runs on CLOCK and moves only
            // when the test advances it.
            RxJavaPlugins.setNewThreadSchedulerHandler(s -> CLOCK);
            getInitialization().subscribe(STATES::add);
            super.onCreate();
        }
    }

    public static class OtherStationSavedApp extends App {
        @Override
        public void onCreate() {
            // Saved before the start, so the start finds a station other than the brand's.
            SettingsProvider.getInstance().setStationId(202);
            super.onCreate();
        }
    }
}

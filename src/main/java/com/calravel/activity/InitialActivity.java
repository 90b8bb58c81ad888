/*
 * Shows a splash screen while the app's initialization stream runs, and reacts to each state that
 * stream emits. Depending on the state, it asks the user to pick a primary station, launches
 * registration, shows connectivity toasts, or offers a retry/exit dialog. The activity both
 * listens to the stream and feeds it: results from the registration and station-picker screens are
 * pushed back as a completion or a RESTART_BRANDED state. When the stream completes, the main
 * screen opens once the splash has been shown for at least SPLASH_TIME, and this activity
 * finishes. The listener is attached in onResume and disposed in onStop, so states are handled
 * only between those two callbacks.
 */
package com.calravel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.utils.DrawableCache;
import com.calravel.utils.LogUtils;
import com.calravel.utils.SavedValues;
import com.calravel.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class InitialActivity extends BaseActivity {

    private static final String TAG = "InitialActivity";

    /**
     * Key under which this activity's launch extras are forwarded to MainActivity as one nested
     * Bundle.
     */
    public static final String EXTRA_STARTER_DATA = App.keys.extra("STARTER_DATA");

    /**
     * Request codes that tell onActivityResult which child screen returned.
     */
    private static final int SELECT_FAVORITE_STATION_CODE = 1;
    private static final int REGISTER_CODE = 2;

    /**
     * Minimum time the splash stays visible, measured from mStartingTime.
     */
    private static final long SPLASH_TIME = TimeUtils.seconds(1);
    private Button mSelectStation;

    private ImageView mSplashImageView;
    private ProgressBar mProgressBar;
    /**
     * Wall-clock start of the splash, captured in onCreate and read by startDelayedMainActivity.
     */
    private long mStartingTime;
    /**
     * A single listener is reused across resumes, and it tracks its own Disposable. Each new
     * subscription therefore replaces the previous one instead of stacking listeners.
     */
    private AppInitListener initListener = new AppInitListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags and the mask are identical, so these three bits are switched on and every
        // other window flag is left as it was. This lets the splash appear over the lock screen
        // and wake the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.splash_screen);
        setChildSecurityCheckEnabled(false);
        isStarting = true;

        mSplashImageView = findViewById(R.id.splashImageView);
        mProgressBar = findViewById(R.id.progress_bar);
        mSelectStation = findViewById(R.id.selectFavoriteButton);

        mStartingTime = System.currentTimeMillis();

        // Runs in onCreate, so it always happens before onResume subscribes to the initialization
        // stream.
        App.ctx().initializeStationGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes again on every resume; resubscribe disposes any earlier subscription first.
        subscribeToAppInitializer();
    }

    @Override
    protected void onStop() {
        // Disposes before the activity stops, so no state can open dialogs or start activities
        // while this screen is not visible.
        unsubscribeFromAppInitializer();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the background so that the drawable variant matching the new configuration is
        // used.
        mSplashImageView.setImageResource(R.drawable.splash_screen_bg);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REGISTER_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Successful registration: record the device in metrics, install basic auth when
                // the user is authorized, then complete the stream. Completion reaches
                // AppInitListener.onComplete and leads to the main screen.
                App.ctx().metrics().newDevice();

                if (getModel().isRbmUserAuthorized()) {
                    Httpx.installBasicAuthenticator(SavedValues.getUserLogin(), SavedValues.getUserPassword());
                }
                App.ctx().getInitialization().onComplete();
            }
            else {
                LogUtils.d(TAG, "Registration canceled");
                // Cancelling registration closes the splash without reaching the main screen.
                finish();
            }
        }
        else if (requestCode == SELECT_FAVORITE_STATION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Swaps the pick-station button back to the progress bar while initialization
                // restarts.
                mProgressBar.setVisibility(View.VISIBLE);
                mSelectStation.setVisibility(View.GONE);

                // If the picker returns anything other than RESULT_OK, nothing changes, so the
                // button stays visible and the user can try again.
                App.ctx().getInitialization().onNext(App.InitializationState.RESTART_BRANDED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void subscribeToAppInitializer() {
        App.ctx().getInitialization()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(initListener);
    }

    private void unsubscribeFromAppInitializer() {
        initListener.unsubscribe();
    }

    /**
     * Linear search over the live stations for the id stored in settings. Returns the first match,
     * or null when nothing matches or the list is empty.
     */
    public static Station getFavoriteStationInfo() {
        for (Station aStation : App.ctx().model().getLiveStations()) {
            if (aStation.getId() == SettingsProvider.getInstance().getStationId()) {
                return aStation;
            }
        }

        return null;
    }

    /**
     * The dialog cannot be dismissed, so the user must choose: Exit closes the app, and Retry
     * pushes RETRY back into the initialization stream.
     */
    private void showConnectionProblemMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.no_network_title));
        builder.setMessage(getString(R.string.no_network_description));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.initial_activity_exit),
                (dialog, id) -> App.close());
        builder.setPositiveButton(getString(R.string.initial_activity_retry),
                (dialog, id) -> App.ctx().getInitialization().onNext(App.InitializationState.RETRY));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startNonBranded() {
        mSelectStation.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // The click listener is set again on each call and replaces the previous one. The picker's
        // result comes back under SELECT_FAVORITE_STATION_CODE.
        mSelectStation.setOnClickListener(v -> {
            Intent selectPrimaryStationIntent
                    = AddStationActivity.getIntentSelectPrimaryStation(InitialActivity.this);
            startActivityForResult(selectPrimaryStationIntent, SELECT_FAVORITE_STATION_CODE);
        });
    }

    private void startRegistration() {
        startActivityForResult(new Intent(this, RegistrationActivity.class), REGISTER_CODE);
    }

    private void startDelayedMainActivity() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - mStartingTime;

        // If SPLASH_TIME is 1000 ms and initialization finished after 300 ms, the delay is 700 ms.
        // After 1500 ms, the delay is 0 and the main screen opens at once.
        long delay = SPLASH_TIME > timeDiff ? SPLASH_TIME - timeDiff : 0;

        handler.postDelayed(this::startMainActivity, delay);
    }

    /**
     * Finishing here keeps back navigation from returning to the splash. The starts count
     * incremented afterwards is what MainActivity's rate-app check reads.
     */
    private void startMainActivity() {
        preloadStreamPickerIcons();
        App.setApplicationRunning(true);
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_STARTER_DATA, getIntent().getExtras()));
        finish();
        SavedValues.increaseStartsCount();
    }

    private void preloadStreamPickerIcons() {
        // Requests every live station's header logos and channel logo ahead of time, with no
        // callback, so the loaders fetch them before MainActivity needs them.
        for (Station station : getModel().getLiveStations()) {
            if (station != null && station.getHeaderLogoUrl() != null) {
                DrawableCache.fetchDrawable(station.getHeaderLogoUrl(), null);
            }
            if (station != null && station.getActiveHeaderLogoUrl() != null) {
                DrawableCache.fetchDrawable(station.getActiveHeaderLogoUrl(), null);
            }
            ImageLoader.getInstance().loadImage(station.getChannelLogo(), null);
        }
    }

    /**
     * Observer for the initialization states. It runs on the main thread, so it can touch views
     * and start activities directly.
     */
    private class AppInitListener implements Observer<App.InitializationState> {

        private Disposable disposable;

        /**
         * Keeps the Disposable so that onStop can cancel the subscription.
         */
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            resubscribe(d);
        }

        @Override
        public void onNext(@NonNull App.InitializationState initState) {
            // States not listed here, such as RETRY or RESTART_BRANDED, fall through with no
            // action, because the switch has no default branch.
            switch (initState) {
                case REQUESTING_STATION_SELECTION:
                    startNonBranded();
                    break;

                case REQUESTING_REGISTRATION:
                    startRegistration();
                    break;

                case WAITING_FOR_CONNECTION:
                    App.toast(getString(R.string.initial_activity_turning_wifi_on));
                    break;

                case CONNECTION_ESTABLISHED:
                    App.toast(getString(R.string.initial_activity_connection_is_established));
                    break;

                case SERVICE_ERROR_RETRY:
                    App.toast(R.string.connection_error_retry);
                    break;

                case CONNECTION_ERROR:
                    showConnectionProblemMessage();
                    break;
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // An error ends the stream, so after this toast the splash stays up with no further
            // progress.
            App.toast(getString(R.string.initial_activity_error_occurred));
        }

        @Override
        public void onComplete() {
            // Completion of the stream is the only path that opens the main screen.
            startDelayedMainActivity();
        }

        /**
         * Does nothing if no subscription has happened yet; disposing an already disposed
         * subscription has no effect in RxJava.
         */
        private void unsubscribe() {
            if (disposable != null) {
                disposable.dispose();
            }
        }

        private void resubscribe(Disposable d) {
            unsubscribe();
            disposable = d;
        }
    }
}

/*
 * Shared behaviour for the app's activities on top of FrameworkActivity. It locks non-tablets to
 * portrait and sends activities outside the setup flow back to InitialActivity while app
 * initialization is incomplete. It routes errors through a package-local broadcast to the activity
 * class that raised them and runs analytics sessions from onStart and onStop. Static flags shared
 * by all activities track window focus, back presses and background time, so an activity started
 * after more than two hours in the background brings up MainActivity. Child security is checked
 * whenever an activity resumes, and cancelling the unlock dialog closes the activity.
 */
package com.calravel.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.google.common.base.Optional;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AddStationActivity;
import com.calravel.activity.InitialActivity;
import com.calravel.activity.MainActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.exception.ExceptionHandler;
import com.calravel.helpers.ChildSecurityHelper;
import com.calravel.messaging.MessagingUtils;
import com.calravel.model.ChildSecurity;
import com.calravel.model.MetricsModel;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.service.StationsCacheService;
import com.calravel.utils.SavedValues;
import com.calravel.utils.TimeUtils;

import java.util.List;

/**
 * Base class for app activities.  Use this class to any single Activity you create within the app.
 */

public abstract class BaseActivity extends FrameworkActivity implements ChildSecurityHelper.OnChildSecurityUnlock, ChildSecurity.OnChildSecurityCheck {
    protected Handler handler = new Handler();
    private final BroadcastReceiver closeApplicationReceiver = new CloseApplicationReceiver();
    private final BroadcastReceiver errorReceiver = new ErrorReceiver();
    private StationsCacheService stationsService;
    private ChildSecurity mChildSecurity;
    /**
     * Background time after which returning to the app restarts at MainActivity.
     */
    public static final long RETURN_TO_HOME_TIME = TimeUtils.hours(2);
    /**
     * Static and shared by every activity: set in applicationDidEnterBackground when no window has
     * focus, cleared when an activity next starts.
     */
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;
    /**
     * Read on every resume and pause to decide whether the child security listener is added and
     * removed.
     */
    private boolean mChildSecurityCheckEnabled = true;
    protected boolean isStarting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAllowedToRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        stationsService = StationsCacheService.getInstance(App.getSettings().getCredentialsProvider());
        // Both receivers are registered as not exported, so only this app's broadcasts reach them;
        // onDestroy unregisters them.
        ContextCompat.registerReceiver(this, closeApplicationReceiver,
                new IntentFilter(App.CLOSE_APPLICATION_EVENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, errorReceiver,
                new IntentFilter(App.ERROR_EVENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        mChildSecurity = getModel().getChildSecurity();
        App.ctx().metrics().notificationAvailabilityCheck();

        Optional<String> fromNotification = MessagingUtils.checkLaunchedFromNotification(this);
        if (fromNotification.isPresent()) {
            App.ctx().metrics().analytics().notificationOpen(fromNotification.get(), null);
        }
        // Activities outside the initialization/registration flow require a completed initialization.
        if (!(this instanceof InitialActivity)
                && !(this instanceof RegistrationActivity)
                && !(this instanceof AddStationActivity)
                && !App.ctx().getInitialization().hasComplete()) {
            // From Lollipop on, the task is removed as well; older versions only finish this
            // activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
            // SINGLE_TOP reuses InitialActivity if it is already on top; the rest of onCreate has
            // already run, so the receivers are still released in onDestroy.
            Intent startIntent = new Intent(this, InitialActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(startIntent);
        }
    }

    private class CloseApplicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            finish();
        }
    }

    private class ErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Object errorDestination = intent.getSerializableExtra(App.ERROR_DESTINATION);
            // Every live BaseActivity receives the broadcast, but only the one whose class matches
            // the destination set in handleError shows the error.
            if (BaseActivity.this.getClass().equals(errorDestination))
                ExceptionHandler.handle(context, (Exception) intent.getSerializableExtra(App.ERROR_OBJECT));
        }
    }

    @Override
    protected void onStart() {
        // The analytics session runs only when the API key string is not empty; onStop checks the
        // same key before ending it.
        if (LangUtils.isNotEmpty(getResources().getString(R.string.flurryAPIKey))) {
            FlurryAgent.onStartSession(this);
        }
        // Runs before super.onStart, so the background check sees the flags left by the previous
        // stop.
        applicationWillEnterForeground(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mChildSecurityCheckEnabled) {
            mChildSecurity.addListener(this);
            // An already activated lock shows the unlock dialog at once rather than waiting for a
            // listener call.
            if (mChildSecurity.isActivated()) {
                onViolateChildSecurity();
            }
        }
    }

    @Override
    protected void onPause() {
        if (mChildSecurityCheckEnabled) {
            mChildSecurity.removeListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (LangUtils.isNotEmpty(getResources().getString(R.string.flurryAPIKey))) {
            FlurryAgent.onEndSession(this);
        }
        applicationDidEnterBackground();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeApplicationReceiver);
        unregisterReceiver(errorReceiver);
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final int color = getResources().getColor(R.color.actionbar_icons);
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem item = menu.getItem(i);
            final Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Override Android system event to determine if the window is active on the user's screen. If it is, we can
     * determine that the app is active even when an interruption screen (e.g., phone call, other notification)
     * appears over the activity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        // After a back press, losing focus is treated as still focused, so
        // applicationDidEnterBackground skips recording in the onStop that follows back
        // navigation.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * This can be called from an application thread to send an intent to the main thread
     * that goes to the activity which UI will display a message to the user
     */
    public void handleError(Exception exception) {
        Intent intent = new Intent(App.ERROR_EVENT);
        intent.setPackage(getPackageName());
        // The sender's class becomes the destination, and setPackage keeps the broadcast inside
        // the app.
        intent.putExtra(App.ERROR_DESTINATION, this.getClass());
        intent.putExtra(App.ERROR_OBJECT, exception);
        sendBroadcast(intent);
    }

    public StationsCacheService getStationsService() {
        return stationsService;
    }

    protected static MetricsModel metrics() {
        return App.ctx().metrics();
    }

    public static void applicationWillEnterForeground(Activity activity) {
        // The flag is cleared even for InitialActivity, which is exempt from the redirect.
        if (isAppWentToBg) {
            isAppWentToBg = false;
            if (activity instanceof InitialActivity)
                return;
            long timeInBackground = System.currentTimeMillis() - SavedValues.getGoToBackgroundTime();
            // Example: backgrounded at T and started at T plus 3 hours, which exceeds the 2-hour
            // limit, so MainActivity is launched with NEW_TASK, needed from the application
            // context, and CLEAR_TOP.
            if (timeInBackground > RETURN_TO_HOME_TIME) {
                Context context = App.ctx();
                Intent startMain = new Intent(context, MainActivity.class);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(startMain);
            }
        }
    }

    public static void applicationDidEnterBackground() {
        // A focused window means the stop is a move within the app, so no background time is
        // recorded.
        if (!isWindowFocused) {
            isAppWentToBg = true;
            SavedValues.setGoToBackgroundTime(System.currentTimeMillis());
        }
    }

    public final Station getStationInfoByIndex(int index) {
        List<Station> stations = getModel().getLiveStations();
        // Returns null for an index past the end of the live station list.
        return index < stations.size() ? stations.get(index) : null;
    }

    protected boolean isAllowedToRotate() {
        // Tablets, flagged by a boolean resource, may rotate; other devices are locked to portrait
        // in onCreate.
        return getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onViolateChildSecurity() {
        ChildSecurityHelper.show(this, this);
    }

    @Override
    public void onChildSecurityUnlockSuccess() {
        App.toast(getString(R.string.pbs__dialog_child_security_content_unlocked));
    }

    @Override
    public void onChildSecurityUnlockCancel() {
        // Cancelling the unlock dialog closes this activity instead of leaving it open behind the
        // lock.
        finish();
    }

    protected void setChildSecurityCheckEnabled(boolean enabled) {
        mChildSecurityCheckEnabled = enabled;
    }

    public AppCompatActivity getActivity() {
        return this;
    }
}

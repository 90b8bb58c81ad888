/*
 * Hosts the main screen: a left navigation drawer holding MenuFragment, and a content frame whose
 * fragment is swapped by switchContent. onCreate sets up the drawer toggle to switch the home icon
 * between a tinted menu icon and a back arrow, and restores the current content fragment after
 * recreation. It also runs start-up checks: tutorial on first start, a notice when streams
 * changed, version, migration, rate-app and notification checks. Extras forwarded from
 * InitialActivity under EXTRA_STARTER_DATA are read as links, opened in a browser or in
 * WebActivity. Back closes the drawer first, then returns to LiveFragment, and finally exits only
 * on a second press within two seconds.
 */
package com.calravel.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseFragment;
import com.calravel.commons.android.app.Res;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.MenuFragment;
import com.calravel.model.rbm.impl.StationUtils;
import com.calravel.pra.app.notifications.NotificationSettings;
import com.calravel.pra.migration.app.MigrationHelper;
import com.calravel.utils.DialogUtils;
import com.calravel.utils.SavedValues;
import com.calravel.utils.TimeUtils;
import com.calravel.utils.UpdateChecker;
import com.calravel.utils.UrlUtils;

public class MainActivity extends BaseActivity {

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Cap on rate prompts per app version. disableRateDialog sets the counter straight to this
     * value, so no further prompts appear.
     */
    private static final int RATE_DIALOG_MAX_SHOW_COUNT = 2;

    private FrameLayout        mDrawerLeftSlider;
    private ActionBarDrawerToggle mDrawerToggle;
    public MenuFragment menuFragment;
    /**
     * Fragment currently in the content frame. It is saved and restored under "mContent", and
     * switchContent compares against it by identity.
     */
    private Fragment           content;
    DrawerLayout mDrawerLayout;
    /**
     * Set by the first back press on the live screen. It is cleared after 2000 ms, by the second
     * press, or in onResume.
     */
    public boolean mWaitingForSecondAttempt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setChildSecurityCheckEnabled(false);
        // Window features must be requested before any content view is set, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // If the activity is already finishing at this point, none of the UI is built.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.content_frame);

        (mDrawerLayout = findViewById(R.id.drawer_layout)).setDrawerShadow(
                R.drawable.shadow, Gravity.LEFT);

        mDrawerLeftSlider = findViewById(R.id.left_drawer);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        menuFragment = new MenuFragment();
        fragmentTransaction.add(R.id.left_drawer, menuFragment);
        fragmentTransaction.commit();

        final Resources resources = getResources();
        final Drawable iconMenu = ResourcesCompat.getDrawable(resources,
                R.drawable.ic_action_menu, getTheme());
        // ResourcesCompat.getDrawable can return null, so tinting is skipped in that case. Both
        // icons are multiplied by the action bar icon colour.
        if (iconMenu != null) {
            iconMenu.setColorFilter(
                    resources.getColor(R.color.actionbar_icons), PorterDuff.Mode.MULTIPLY);
        }

        final Drawable iconArrowBack = ResourcesCompat.getDrawable(resources,
                R.drawable.abc_ic_ab_back_material, getTheme());
        if (iconArrowBack != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the shared back-arrow resource.
            iconArrowBack.mutate().setColorFilter(
                    resources.getColor(R.color.actionbar_icons), PorterDuff.Mode.MULTIPLY);
        }

        // Opening the drawer shows the back arrow and closing it restores the menu icon. Each
        // change invalidates the options menu so it is rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                setHomeAsUpIndicator(iconMenu);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setHomeAsUpIndicator(iconArrowBack);
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The built-in indicator is disabled, so the custom icon set just below is what appears.
        // Taps on it reach onOptionsItemSelected as android.R.id.home.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(iconMenu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (savedInstanceState != null) {
            // After recreation, the content fragment is restored from the key written in
            // onSaveInstanceState.
            content = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        boolean showTutorial = resources.getBoolean(R.bool.showTutorial);
        if (SavedValues.isFirstStart() && showTutorial) {
            Intent tutorialIntent = new Intent(this, TutorialActivity.class);
            startActivity(tutorialIntent);
        }

        // The static flag is cleared after the dialog is shown, so the notice appears once for
        // each change.
        if (StationUtils.isStreamsChanged) {
            DialogUtils.showInfoDialog(this,
                    getString(R.string.streams_updated));

            StationUtils.isStreamsChanged = false;
        }

        new UpdateChecker(getPackageName(), this).checkVersion();

        if (resources.getBoolean(R.bool.rateApp)) {
            validateRateAppDialog();
        }

        MigrationHelper.check(this);

        // Bundle forwarded by InitialActivity; it is null when absent, which handleStartingOptions
        // tolerates.
        handleStartingOptions(getIntent().getBundleExtra(InitialActivity.EXTRA_STARTER_DATA));

        NotificationSettings.checkDeviceNotificationSettings(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after state restore, so the indicator matches whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWaitingForSecondAttempt = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            toggleMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState,
                "mContent", content);
    }


// RATE APP ------------------------------------------------------------------------------------

    private void validateRateAppDialog() {
        // Compares the saved app version with the installed versionName. If the package lookup
        // fails, the installed version stays the empty string.
        String packageManagerAppVersion = "";
        String savedValueAppVersion = SavedValues.getAppVersion();

        try {
            packageManagerAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        // Same version as last time: prompt only if the starts count allows it.
        if (savedValueAppVersion.equalsIgnoreCase(packageManagerAppVersion)) {
            showRateAppDialogIfStartsCountIsOk();
        }
        else {
            // New version or first run: store the version, reset the counter and stamp the time,
            // so no prompt appears on this launch.
            SavedValues.setAppVersion(packageManagerAppVersion);
            SavedValues.setRateDialogCounter(0);
            SavedValues.setRateDialogLastShowTime(System.currentTimeMillis());
        }
    }

    /**
     * Prompts when fewer than RATE_DIALOG_MAX_SHOW_COUNT prompts have been shown and more than
     * seven days have passed since the last one. It then records the new time and count.
     */
    private void showRateAppDialogIfTimeIsOk() {
        int rateDialogCounter = SavedValues.getRateDialogCounter();
        if ((rateDialogCounter < RATE_DIALOG_MAX_SHOW_COUNT)
                && (System.currentTimeMillis() - SavedValues.getRateDialogLastShowTime()
                        > TimeUtils.days(7))) {
            SavedValues.setRateDialogLastShowTime(System.currentTimeMillis());
            SavedValues.setRateDialogCounter(rateDialogCounter + 1);
            showRateAppDialog();
        }
    }

    private void showRateAppDialogIfStartsCountIsOk() {
        int rateDialogCounter = SavedValues.getRateDialogCounter();
        int startsCount = SavedValues.getStartsCount();
        int startsThreshold = Res.intg(R.integer.rateApp_starts_threshold);
        // Each prompt raises the bar by one threshold. With a threshold of 10, the first prompt
        // needs more than 10 starts and the second more than 20; after two prompts the counter
        // blocks any more.
        if ((rateDialogCounter < RATE_DIALOG_MAX_SHOW_COUNT)
                && (startsCount > (startsThreshold * (rateDialogCounter + 1)))) {
            SavedValues.setRateDialogLastShowTime(System.currentTimeMillis());
            SavedValues.setRateDialogCounter(rateDialogCounter + 1);
            showRateAppDialog();
        }
    }

    private void showRateAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.rate_app_dialog_title));
        builder.setMessage(getResources().getString(R.string.rate_app_dialog_description));
        builder.setCancelable(false);
        // Choosing rate stops all future prompts and then opens the store. "Not now" only closes
        // the dialog, but the counter was already incremented.
        builder.setPositiveButton(getString(R.string.rate_app_select_rate_app),
                (dialog, id) -> {
            disableRateDialog();
            visitGooglePlay();
        });
        builder.setNegativeButton(getString(R.string.rate_app_select_not_now),
                (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void disableRateDialog() {
        SavedValues.setRateDialogCounter(RATE_DIALOG_MAX_SHOW_COUNT);
    }

    private void visitGooglePlay() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each key in the bundle is passed on, and keys not matched in processStarterOption are
     * ignored.
     */
    private void handleStartingOptions(Bundle options) {
        if (options != null) {
            for (String key : options.keySet()) {
                processStarterOption(key, options);
            }
        }
    }

    private void processStarterOption(String key, Bundle options) {
        switch (key) {
            case "InBrowserLink":
                // repairHttpUrl yields an Optional, so a value it cannot turn into a URI opens
                // nothing.
                UrlUtils.repairHttpUrl(options.getString(key))
                    .ifPresent(uri -> startActivity(new Intent(Intent.ACTION_VIEW, uri)));
                break;
            case "InAppLink":
                UrlUtils.repairHttpUrl(options.getString(key))
                    .ifPresent(uri -> WebActivity.startActivity(this,
                            uri,
                            options.getString("gcm.notification.title")));
        }
    }

    public void showMenu() {
        mDrawerLayout.openDrawer(mDrawerLeftSlider);
    }
    
    public void closeMenu() {
        mDrawerLayout.closeDrawer(mDrawerLeftSlider);
    }

    /**
     * Toggle menu.
     */
    private void toggleMenu() {
        // isDrawerVisible is also true while the drawer is only partly open, so a tap during the
        // slide closes it.
        if (mDrawerLayout.isDrawerVisible(mDrawerLeftSlider)) {
            mDrawerLayout.closeDrawer(mDrawerLeftSlider);
        }
        else {
            mDrawerLayout.openDrawer(mDrawerLeftSlider);
        }
    }

    /**
     * Switch content.
     *
     * @param fragment the fragment
     */
    public void switchContent(BaseFragment fragment) {
        // The drawer always closes after 250 ms, but the fragment is replaced only when a
        // different instance is passed.
        new Handler().postDelayed(this::closeMenu, 250);

        if (content != fragment) {
            content = fragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .commit();
        }
    }

    public void switchMenuFragment(final String menuFragmentName, final Bundle... arguments) {
        showMenu();
        // Opens the drawer, then forwards to MenuFragment 300 ms later with the varargs arguments
        // passed through unchanged.
        new Handler().postDelayed(
                () -> MainActivity.this.menuFragment.switchMenuFragment(
                        menuFragmentName, arguments), 300);
    }

    public void switchMenu(final String menuFragmentName) {
        showMenu();
        new Handler().postDelayed(
                () -> MainActivity.this.menuFragment.switchMenu(
                        menuFragmentName), 300);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerLeftSlider)) {
            mDrawerLayout.closeDrawer(mDrawerLeftSlider);
        }
        else if (!content.getClass().equals(LiveFragment.class)) {
            menuFragment.switchMenuFragment(LiveFragment.class.getName());
        }
        else {
            if (mWaitingForSecondAttempt) {
                mWaitingForSecondAttempt = false;

                // Second press within the two-second window: close the app and let the default
                // back handling finish this activity.
                App.close();
                super.onBackPressed();
            }
            else {
                mWaitingForSecondAttempt = true;
                new Handler().postDelayed(
                        () -> mWaitingForSecondAttempt = false,
                        2000);
                Toast.makeText(MainActivity.this,
                        R.string.press_back_again_to_exit,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}

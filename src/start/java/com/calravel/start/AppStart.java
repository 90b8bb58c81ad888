/*
 * main runs this class's single test through JUnitCore, prints failure traces and exits with 0 or
 * 1. The test polls about every 100 ms: it advances the paused main looper and sleeps so real
 * background threads can work. It prints each new toast, showing dialog and started activity, and
 * builds each started activity itself because Robolectric starts none. Once MainActivity is
 * reached it runs three more seconds and prints the screen again.
 */
package com.calravel.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.activity.InitialActivity;
import com.calravel.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stationservice.StationServiceStub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as Android launches it. Robolectric makes com.calravel.App
 * from the manifest; this launches the launcher, InitialActivity, runs the main looper while the
 * background start goes on, and prints each screen it reaches (its activity and the texts it shows),
 * its dialogs and toasts, until MainActivity shows. It does the host's part only, and fails (exit
 * status 1) when MainActivity is not reached in time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * A wall-clock limit, checked against System.currentTimeMillis rather than looper time.
     */
    private static final long TIMEOUT_MS = 60_000;

    @BeforeClass
    public static void serviceUp() {
        StationServiceStub.start();
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Running the class, not a single method, keeps the @BeforeClass stub start.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, as a launch from the home
        // screen would with this MAIN/LAUNCHER intent.
        Activity activity = Robolectric.buildActivity(InitialActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print(activity);
        Dialog shownDialog = null;
        CharSequence shownToast = null;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!(activity instanceof MainActivity) && System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock and runs what falls due, while the sleep gives the
            // io threads real time, since they don't follow the looper's clock.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // A text is printed only when it differs from the last one printed, so the same toast
            // shown twice in a row appears once.
            if (toast != null && !toast.equals(shownToast)) {
                System.out.println("  toast: " + (shownToast = toast));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // An activity started through the application context is recorded on the
                // application, not on the activity.
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                // Loaded through this class's own loader, so the activity class is the one from
                // Robolectric's sandbox.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName(), true,
                                getClass().getClassLoader()).asSubclass(Activity.class), next).setup().get();
                print(activity);
            }
        }
        if (!(activity instanceof MainActivity)) {
            throw new AssertionError("MainActivity was not reached within " + TIMEOUT_MS / 1000 + " s");
        }
        // Its Live screen loads the station's feeds in the background.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        print(activity);
    }

    private static void print(Activity activity) {
        // A second of looper time runs first, so posted layout and loads land before the texts are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("screen: " + activity.getClass().getSimpleName()
                + " " + texts(activity.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

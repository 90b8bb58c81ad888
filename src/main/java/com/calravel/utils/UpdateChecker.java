package com.calravel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.calravel.App;
import com.calravel.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the station service for the app's current version and offers the market page when it is
 * newer than the installed one.
 */
public class UpdateChecker {

    private static final String TAG = "UpdateChecker";

    private final String mPackageName;
    private final Activity mActivity;

    public UpdateChecker(String packageName, Activity activity) {
        mPackageName = packageName;
        mActivity = activity;
    }

    /**
     * The request runs on the io scheduler and the dialog on the main thread; a failed request or
     * an unreadable version is only logged.
     */
    public void checkVersion() {
        Single.fromCallable(() -> App.getStationsService().getAppVersion(mPackageName))
                .subscribeOn(Schedulers.io())
                .filter(version -> isNewer(version, App.getApplicationVersion()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(version -> {
                    if (!mActivity.isFinishing()) {
                        showUpdateDialog(version);
                    }
                }, e -> LogUtils.w(TAG, e));
    }

    /**
     * Compares dotted version numbers part by part, a missing part counting as 0: "4.4.18" is
     * newer than "4.4.9" and "4.4", but not than "4.4.18.0".
     */
    static boolean isNewer(String version, String installed) {
        String[] a = version.trim().split("\\.");
        String[] b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void showUpdateDialog(String version) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.update_dialog_title)
                .setMessage(mActivity.getString(R.string.update_dialog_message, version))
                .setPositiveButton(R.string.update_dialog_update, (dialog, which) -> {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mPackageName)));
                    } catch (ActivityNotFoundException ex) {
                        LogUtils.w(TAG, ex);
                    }
                })
                .setNegativeButton(R.string.update_dialog_later, null)
                .show();
    }
}

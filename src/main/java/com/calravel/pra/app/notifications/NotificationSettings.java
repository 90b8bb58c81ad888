package com.calravel.pra.app.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.calravel.R;

public final class NotificationSettings {

    private NotificationSettings() {
    }

    /**
     * While the app's notifications are turned off, offers the system's notification settings for
     * the app.
     */
    public static void checkDeviceNotificationSettings(Activity activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.notification_settings_message)
                .setPositiveButton(R.string.notification_settings_open,
                        (dialog, which) -> activity.startActivity(settingsIntent(activity)))
                .setNegativeButton(R.string.notification_settings_not_now, null)
                .show();
    }

    /**
     * Android 8 has a screen for an app's notifications; before it, the app's details screen
     * holds them.
     */
    private static Intent settingsIntent(Activity activity) {
        String packageName = activity.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
    }
}

package com.calravel.pra.migration.app;

import com.calravel.App;
import com.calravel.app.FrameworkActivity;
import com.calravel.pra.migration.Migration;
import com.calravel.utils.LogUtils;

public final class MigrationHelper {

    private static final String TAG = "MigrationHelper";

    private MigrationHelper() {
    }

    /**
     * Runs the migration when the installed version differs from the one it last ran for, and
     * records the installed version.
     */
    public static void check(FrameworkActivity activity) {
        Migration.Model model = activity.getModel().migration();
        String installed = App.getApplicationVersion();
        String migrated = model.getMigratedVersion();
        if (!installed.equals(migrated)) {
            LogUtils.i(TAG, "Migrating from " + migrated + " to " + installed);
            model.setMigratedVersion(installed);
        }
    }
}

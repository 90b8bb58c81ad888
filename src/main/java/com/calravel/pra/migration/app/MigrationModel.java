/*
 * Stores the migrated version as one string in a private preferences file named "migration",
 * opened through prefs() at every call.
 */
package com.calravel.pra.migration.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravel.App;
import com.calravel.pra.migration.Migration;

/**
 * Keeps the migrated version in the current App's preferences.
 */
public class MigrationModel implements Migration.Model {

    private static final String KEY_VERSION = "migratedVersion";

    @Override
    public String getMigratedVersion() {
        // The null default marks a first run, which MigrationHelper sees as differing from any
        // installed version.
        return prefs().getString(KEY_VERSION, null);
    }

    @Override
    public void setMigratedVersion(String version) {
        // apply() writes to disk in the background, but the next read sees the new value at once.
        prefs().edit().putString(KEY_VERSION, version).apply();
    }

    private static SharedPreferences prefs() {
        return App.ctx().getSharedPreferences("migration", Context.MODE_PRIVATE);
    }
}

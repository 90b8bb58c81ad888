package com.calravel.pra.migration;

/**
 * Migration of what an earlier installed version left behind, run once for each installed version.
 */
public final class Migration {

    private Migration() {
    }

    public interface Model {
        /**
         * The installed version that the migration last ran for, or null before the first run.
         */
        String getMigratedVersion();

        void setMigratedVersion(String version);
    }
}

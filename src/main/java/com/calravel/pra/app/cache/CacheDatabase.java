package com.calravel.pra.app.cache;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's cache of loaded content. Queries may run on the main thread: a tapped tile reads its
 * segment back at once.
 */
@Database(entities = CacheRecord.class, version = 1, exportSchema = false)
public abstract class CacheDatabase extends RoomDatabase {

    public static CacheDatabase get(Context context) {
        return Room.databaseBuilder(context, CacheDatabase.class, "cache.db")
                .allowMainThreadQueries()
                .build();
    }

    public abstract CacheRecordDao keyValueDao();
}

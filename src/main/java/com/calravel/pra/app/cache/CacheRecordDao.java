package com.calravel.pra.app.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import org.threeten.bp.Instant;

@Dao
public abstract class CacheRecordDao {

    /**
     * Returns the new record's row id.
     */
    @Insert
    public abstract long insert(CacheRecord record);

    @Query("SELECT * FROM cache_record WHERE id = :id")
    public abstract CacheRecord findById(long id);

    /**
     * Deletes the records that expired before the given time.
     */
    public void deleteOlderThan(Instant time) {
        deleteExpiredBefore(time.toEpochMilli());
    }

    @Query("DELETE FROM cache_record WHERE expires < :millis")
    abstract void deleteExpiredBefore(long millis);
}

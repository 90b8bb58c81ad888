package com.calravel.pra.app.cache;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A cached value under a key, kept until its expiry time (epoch millis).
 */
@Entity(tableName = "cache_record", indices = @Index("expires"))
public class CacheRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String key;
    public String value;
    public long expires;

    /**
     * A record that expires lifetimeMillis from now.
     */
    public static CacheRecord create(String key, String value, long lifetimeMillis) {
        final CacheRecord record = new CacheRecord();
        record.key = key;
        record.value = value;
        record.expires = System.currentTimeMillis() + lifetimeMillis;
        return record;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Stores fetched segments as JSON in the app's key-value cache database, keyed by feed URL with a
 * 15-minute lifetime. Each record's insert ID becomes the segment's internal ID, from which a full
 * Segment can be rebuilt later.
 */
package com.calravel.model.impl;

import com.annimon.stream.Optional;
import com.google.gson.Gson;
import com.calravel.App;
import com.calravel.model.rbm.data.Segment;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.pra.app.cache.CacheRecordDao;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

class SegmentManager {

    private final Gson mJsonSerializer;
    private final CacheRecordDao mCacheDao;

    public SegmentManager() {
        mCacheDao = App.ctx().cacheDb().keyValueDao();
        mJsonSerializer = new Gson();
    }

    public long addToCache(String feedUrl, Segment segment) {
        final String value = mJsonSerializer.toJson(segment);
        final CacheRecord record = CacheRecord.create(feedUrl, value, Duration.ofMinutes(15).toMillis());
        long internalId = mCacheDao.insert(record);
        // Set after serialization, so the stored JSON lacks this ID and getSegmentByInternalId has
        // to restore it.
        segment.setInternalId(internalId);
        return internalId;
    }

    public void clearCache() {
        mCacheDao.deleteOlderThan(Instant.now());
    }

    public Segment getSegmentByInternalId(long internalId) {
        // Returns null when no record has that ID.
        return Optional.ofNullable(mCacheDao.findById(internalId)).map(cacheRecord -> {
            Segment segment = new Gson().fromJson(cacheRecord.getValue(), Segment.class);
            segment.setInternalId(internalId);
            return segment;
        }).orElse(null);
    }
}

package com.calravel.async;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

import com.calravel.commons.func.Consumer;
import com.calravel.utils.LogUtils;

import io.reactivex.schedulers.Schedulers;

/**
 * Data loaded once in the background for a list item. The loaded data goes to the consumer that
 * currently shows the item (see refresh), on the main thread.
 */
public abstract class AsyncExtra<T> {
    private static final String TAG = AsyncExtra.class.getSimpleName();

    private boolean mRequested;
    private boolean mLoaded;
    private T mData;
    private Consumer<T> mConsumer;

    /**
     * Loads the data; runs on a background thread.
     */
    protected abstract T load();

    /**
     * Starts the load the first time it is asked.
     *
     * @return true when the data has arrived, see getData()
     */
    @MainThread
    public boolean requestData() {
        if (!mRequested) {
            mRequested = true;
            Schedulers.io().scheduleDirect(() -> {
                T data = null;
                try {
                    data = load();
                } catch (RuntimeException e) {
                    LogUtils.e(TAG, "Loading failed", e);
                }
                final T result = data;
                new Handler(Looper.getMainLooper()).post(() -> onLoaded(result));
            });
        }
        return mLoaded;
    }

    /**
     * The loaded data; null before it arrives or when loading failed.
     */
    public T getData() {
        return mData;
    }

    @MainThread
    private void onLoaded(T data) {
        mData = data;
        mLoaded = true;
        if (mConsumer != null) {
            mConsumer.accept(data);
        }
    }

    /**
     * Hands fresh's data to consumer from now on; old's data no longer goes to consumer.
     *
     * @return fresh
     */
    @MainThread
    public static <T> AsyncExtra<T> refresh(AsyncExtra<T> old, AsyncExtra<T> fresh, Consumer<T> consumer) {
        if (old != null && old.mConsumer == consumer) {
            old.mConsumer = null;
        }
        fresh.mConsumer = consumer;
        return fresh;
    }
}

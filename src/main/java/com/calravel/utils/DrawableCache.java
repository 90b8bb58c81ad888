package com.calravel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.Consumer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Drawables loaded from URLs, each loaded once and kept.
 */
public final class DrawableCache {

    private static final String TAG = "DrawableCache";
    private static final Map<String, Drawable> sDrawables = new ConcurrentHashMap<>();

    private DrawableCache() {
    }

    /**
     * Hands the drawable at url to the callback (which may be null) on the main thread, loading it
     * in the background unless it is kept already. A failed load is logged and not handed on.
     */
    public static void fetchDrawable(String url, Consumer<Drawable> callback) {
        Drawable kept = sDrawables.get(url);
        if (kept != null) {
            deliver(kept, callback);
            return;
        }
        Schedulers.io().scheduleDirect(() -> {
            try (Response response = Httpx.client().newCall(new Request.Builder().url(url).build()).execute()) {
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                if (bitmap == null) {
                    LogUtils.w(TAG, "Can't load " + url + ": HTTP " + response.code());
                    return;
                }
                Drawable drawable = new BitmapDrawable(Res.get(), bitmap);
                sDrawables.put(url, drawable);
                deliver(drawable, callback);
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.w(TAG, "Can't load " + url, e);
            }
        });
    }

    private static void deliver(Drawable drawable, Consumer<Drawable> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(drawable));
        }
    }
}

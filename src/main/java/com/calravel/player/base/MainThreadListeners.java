/*
 * Fans player events out to every added listener on the main thread. A call made on the main
 * looper runs the listeners at once, so events keep their call order with no delay; a call from
 * any other thread posts one runnable to a main-looper Handler, and posted events run later in the
 * order they were posted.
 */
package com.calravel.player.base;

import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.function.Consumer;
import com.calravel.player.PlayerState;
import com.calravel.player.SbtPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A PlayerListener that hands each event to every added listener on the main thread: at once when
 * called there, otherwise posted to it.
 */
class MainThreadListeners implements SbtPlayer.PlayerListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or removed, even from inside a callback, while a
     * dispatch is walking the list; each loop sees the list as it stood when iteration began.
     */
    private final List<SbtPlayer.PlayerListener> mListeners = new CopyOnWriteArrayList<>();

    void add(SbtPlayer.PlayerListener listener) {
        mListeners.add(listener);
    }

    void remove(SbtPlayer.PlayerListener listener) {
        mListeners.remove(listener);
    }

    private void dispatch(Consumer<SbtPlayer.PlayerListener> event) {
        Runnable r = () -> {
            // A posted runnable reads mListeners when it runs, not when it was posted, so a
            // listener removed in between is skipped.
            for (SbtPlayer.PlayerListener l : mListeners) event.accept(l);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mHandler.post(r);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        dispatch(l -> l.onLoadingChanged(isLoading));
    }

    @Override
    public void onStart() {
        dispatch(SbtPlayer.PlayerListener::onStart);
    }

    @Override
    public void onStateUpdated(PlayerState state) {
        dispatch(l -> l.onStateUpdated(state));
    }

    @Override
    public void onCompletion() {
        dispatch(SbtPlayer.PlayerListener::onCompletion);
    }

    @Override
    public void onError(Object error) {
        dispatch(l -> l.onError(error));
    }
}

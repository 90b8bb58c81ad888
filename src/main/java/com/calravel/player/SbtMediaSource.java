/*
 * Resolves a media URI to a playable one in the background and notifies waiting callers when done.
 * The public prepare wraps each caller's context and action in a weak Holder, starts one
 * Playlists.tracks request on the first call, and only queues later calls while it runs.
 * onTracksFound stores the resolved URI, marks the source DONE and runs the queued actions.
 * onError drops the queue and returns to INITIAL so that a later prepare retries.
 */
package com.calravel.player;

import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.calravel.player.util.playlist.Playlists;
import com.calravel.player.util.playlist.Tracklist;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains info about audio channel url.
 *
 * The original url is resolved to a playable one by {@link SbtMediaSource#prepare(Object, Consumer)};
 * {@link SbtMediaSource#isPrepared()} tells whether this has already happened.
 */
public class SbtMediaSource {
    private static final String TAG = "SbtMediaSource";
    /**
     * Placeholder source: prepare is overridden to do nothing, so actions passed to it never run,
     * and isPrepared reports false.
     */
    public static final SbtMediaSource EMPTY = new SbtMediaSource(Uri.EMPTY) {
        public <T> void prepare(T context, Consumer<T> action) {
        }

        public boolean isPrepared() {
            return false;
        }
    };
    private final Uri originalUri;
    private final ContentType contentType;
    private final SbtMediaInfo sbtMediaInfo;
    /**
     * Stored as passed and returned as is by getAdGroupMarkers; null until set.
     */
    private long[] adGroupMarkers;

    // updated after preparation
    private Uri resolvedUri;
    /**
     * Live subscription while RUNNING; set back to null after a result or an error.
     */
    private Disposable request;
    private PreparationState preparationState = PreparationState.INITIAL;
    /**
     * Callers waiting for the current request; emptied after success, error or cancel.
     */
    private final Collection<Holder<?>> callbackHolders = new ArrayList<>();

    public SbtMediaSource(Uri originalUri, ContentType contentType, SbtMediaInfo sbtMediaInfo) {
        this.originalUri = originalUri;
        this.contentType = contentType;
        this.sbtMediaInfo = sbtMediaInfo;
    }

    public SbtMediaSource(Uri url) {
        this(url, ContentType.ON_DEMAND, new SbtMediaInfo());
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public SbtMediaInfo getSbtMediaInfo() {
        return sbtMediaInfo;
    }

    public SbtMediaSource setAdGroupMarkers(long[] adGroupMarkers) {
        this.adGroupMarkers = adGroupMarkers;
        return this;
    }

    public long[] getAdGroupMarkers() {
        return adGroupMarkers;
    }

    public Optional<Uri> getResolvedUri() {
        return Optional.ofNullable(resolvedUri);
    }

    public boolean isPrepared() {
        return preparationState == PreparationState.DONE;
    }

    public boolean isPreparing() {
        return preparationState == PreparationState.RUNNING;
    }

    /** Notifies {@code action} with {@code context} once source is prepared. */
    public <T> void prepare(T context, Consumer<T> action) {
        // INITIAL queues the caller and starts the request. RUNNING only queues, so one request
        // serves every caller. DONE runs the action at once on the calling thread.
        switch (preparationState) {
            case INITIAL:
                callbackHolders.add(new Holder<>(context, action));
                prepare(originalUri);
                break;
            case RUNNING:
                callbackHolders.add(new Holder<>(context, action));
                break;
            case DONE:
                action.accept(context);
                break;
        }
    }

    /**
     * Disposing the request stops its result handlers from running, and INITIAL makes the next
     * prepare start a new request; resolvedUri keeps any earlier value.
     */
    public void cancel() {
        callbackHolders.clear();
        if (request != null) request.dispose();
        preparationState = PreparationState.INITIAL;
    }

    private void prepare(Uri originalUri) {
        preparationState = PreparationState.RUNNING;
        // Results are observed on the Android main thread, so the state and the queue change
        // there.
        request = Playlists.tracks(originalUri.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTracksFound, this::onError);
    }

    private void onTracksFound(Tracklist tracklist) {
        resolvedUri = Uri.parse(tracklist.getFirstOrOriginUrl());
        preparationState = PreparationState.DONE;
        request = null;

        for (Holder<?> holder : callbackHolders)
            holder.performAction();
        callbackHolders.clear();
    }

    private void onError(Throwable error) {
        Log.e(TAG, "onError", error);

        request = null;
        // Queued actions are discarded without running.
        preparationState = PreparationState.INITIAL;
        callbackHolders.clear();
    }

    /** Need for safe references and action invocations without casting in set. */
    private static class Holder<T> extends WeakReference<T> {
        /**
         * Held strongly while the context is only weakly referenced, so a pending preparation does
         * not keep the context alive; performAction skips a collected context.
         */
        private final Consumer<? super T> action;

        Holder(T context, Consumer<? super T> action) {
            super(context);
            this.action = action;
        }

        public void performAction() {
            T context = get();
            if (context != null) action.accept(context);
        }

        @Override
        public String toString() {
            return "Holder{" +
                    "action=" + action +
                    '}';
        }
    }

    /**
     * INITIAL goes to RUNNING on the first prepare and RUNNING goes to DONE on success; error and
     * cancel both return to INITIAL.
     */
    private enum PreparationState {INITIAL, RUNNING, DONE}

    public enum ContentType {LIVE, ON_DEMAND, VIDEO}
}

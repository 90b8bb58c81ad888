package com.calravel.commons.android.app;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads data on a background thread and hands the result, which may be null, or the failure to a
 * listener on the main thread.
 */
public abstract class RequestTask<T> {

  protected abstract T loadDataFromNetwork() throws Exception;

  public void execute(RequestListener<T> listener) {
    Maybe.fromCallable(this::loadDataFromNetwork)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(listener::onRequestSuccess,
            e -> listener.onRequestFailure(new RequestException(e)),
            () -> listener.onRequestSuccess(null));
  }
}

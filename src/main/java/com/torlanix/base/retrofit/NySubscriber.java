package com.torlanix.base.retrofit;

import android.util.Log;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * The app's subscriber of API calls: subclasses take {@link #onNext}; an error is logged unless they take it too.
 * Java, so that subclasses may override onNext with a nullable or a non-null parameter.
 */
public abstract class NySubscriber<T> extends DisposableSubscriber<T> {

    @Override
    public void onError(Throwable e) {
        Log.w("NySubscriber", "API call failed", e);
    }

    @Override
    public void onComplete() {
    }
}

package com.torlanix.base.retrofit

import android.util.Log

/** Where the app's API failures are reported. */
object ApiErrorHandler {
    fun handle(error: Throwable) {
        Log.w("ApiErrorHandler", "API call failed", error)
    }
}

/** A [NySubscriber] that hands each item to [onNext] (errors are logged by NySubscriber). */
fun <T : Any> nySubscriber(onNext: (T) -> Unit): NySubscriber<T> = object : NySubscriber<T>() {
    override fun onNext(t: T) = onNext(t)
}

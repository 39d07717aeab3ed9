package com.torlanix.base.utils

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.IdRes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The view [id] of this activity, looked up on first use (after setContentView). */
fun <T : View> Activity.bind(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }

/** Launches [block]; an error it throws is logged instead of ending the app. */
fun CoroutineScope.launchEx(block: suspend () -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("launchEx", e)
    }
}

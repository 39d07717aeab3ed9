package com.useinsider.insider

import android.app.Activity
import android.util.Log

/**
 * Stands in for the Insider marketing SDK (closed, served by no public registry): the one call the app makes,
 * telling it that a screen stopped; logs it.
 */
class Insider private constructor() {
    fun stop(activity: Activity) {
        Log.i("Insider", "screen stopped: ${activity.javaClass.simpleName}")
    }

    companion object {
        @JvmField
        val Instance = Insider()
    }
}

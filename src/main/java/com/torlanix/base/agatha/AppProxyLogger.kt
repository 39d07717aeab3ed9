package com.torlanix.base.agatha

import android.content.Context
import android.util.Log

/** The app's diagnostic log of odd states (written to the device log as one line per report). */
class AppProxyLogger private constructor() {
    fun log(values: List<String?>) {
        Log.w("AppProxyLogger", values.joinToString(" | "))
    }

    companion object {
        private val instance = AppProxyLogger()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

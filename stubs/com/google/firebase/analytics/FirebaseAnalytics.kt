// Stand-in for Firebase Analytics (closed analytics service): events are written to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    /**
     * Uploads nothing, unlike the real SDK, which queues events for upload.
     */
    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "$name ${params?.keySet()?.associateWith { params.getString(it) }.orEmpty()}")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.d("FirebaseAnalytics", "user property $name=$value")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}

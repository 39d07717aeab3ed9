package com.google.firebase.perf.network

import java.net.URLConnection

/**
 * Stands in for Firebase Performance Monitoring's URL-connection wrapper (a closed service): the app's connections
 * go out unmeasured, as they are.
 */
object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: URLConnection): URLConnection = connection
}

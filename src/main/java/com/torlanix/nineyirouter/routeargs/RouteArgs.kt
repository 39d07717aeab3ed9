package com.torlanix.nineyirouter.routeargs

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Marker of the generated argument classes of the routes. */
interface RouteArgs

/** Puts [value] into [bundle] under [key] by its runtime type (the receiver is the declared type). */
fun <T : Any> Class<T>.putRouteArg(bundle: Bundle, value: T?, key: String) {
    when (value) {
        null -> bundle.putString(key, null)
        is Int -> bundle.putInt(key, value)
        is Long -> bundle.putLong(key, value)
        is Boolean -> bundle.putBoolean(key, value)
        is String -> bundle.putString(key, value)
        is Bundle -> bundle.putBundle(key, value)
        is Parcelable -> bundle.putParcelable(key, value)
        is Serializable -> bundle.putSerializable(key, value)
        else -> throw IllegalArgumentException("$key: $name is no bundle type")
    }
}

/** The value under [key], as [type]. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Bundle.getRouteArg(type: Class<T>, key: String): T? = get(key) as T?

/** The arguments of a route that takes none. */
object RouteEmptyArgs : RouteArgs

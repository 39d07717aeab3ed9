package com.torlanix.nineyirouter.routeargs

import android.app.Activity
import android.os.Bundle
import kotlin.reflect.KClass

/** The route arguments [type] read from [bundle] on first use, through the class's static `fromBundle(Bundle)`. */
class RouteArgsLazy<T : RouteArgs>(private val type: KClass<T>, private val bundle: () -> Bundle?) : Lazy<T> {
    private var cached: T? = null

    override val value: T
        get() = cached ?: type.java.cast(
            type.java.getMethod("fromBundle", Bundle::class.java).invoke(null, bundle() ?: Bundle())
        )!!.also { cached = it }

    override fun isInitialized() = cached != null
}

/** The activity's route arguments, from its intent's extras. */
inline fun <reified T : RouteArgs> Activity.routeArgs(): Lazy<T> = RouteArgsLazy(T::class) { intent.extras }

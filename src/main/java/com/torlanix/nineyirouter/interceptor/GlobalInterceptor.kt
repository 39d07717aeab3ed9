/*
 * Base for interceptors that apply to every route except destinations named in a list supplied by
 * the subclass. The list comes from loadExcludedDestinations once, at construction, and is copied.
 * shouldIntercept adds an exclusion check to the inherited decision. intercept passes each route
 * straight to onIntercept.
 */
package com.torlanix.nineyirouter.interceptor

import com.torlanix.nineyirouter.InterceptorCallback
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.airport.RouteInterceptor

/**
 * [GlobalInterceptor] can intercept all routing path which user wants.
 * Except specified destination name.
 *
 */
abstract class GlobalInterceptor : RouteInterceptor() {

    /**
     * loadExcludedDestinations runs from this base constructor before the subclass's own
     * properties are initialized, so it must not read them. Later changes to the returned list are
     * not seen because its contents are copied here.
     */
    val excludedDestinations: List<String> =
        mutableListOf<String>().apply { addAll(loadExcludedDestinations()) }

    override fun shouldIntercept(
        route: RouteMeta,
        beforeStart: (RouteMeta) -> Boolean
    ): Boolean {
        // Both checks must pass. The inherited rule (with beforeStart) is evaluated first, and an
        // excluded destination name vetoes interception even when that rule says yes.
        return super.shouldIntercept(route, beforeStart) &&
                !isExcluded(route.getDestinationName())
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun intercept(route: RouteMeta, callback: InterceptorCallback) {
        onIntercept(route, callback)
    }

    /**
     * Matching is exact string equality against the list, so there is no prefix or
     * case-insensitive match.
     */
    fun isExcluded(destinationName: String?) = excludedDestinations.contains(destinationName)

    abstract fun loadExcludedDestinations(): List<String>

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    abstract fun onIntercept(route: RouteMeta, callback: InterceptorCallback)
}

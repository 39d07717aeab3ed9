package com.torlanix.nineyirouter.airport

import com.torlanix.nineyirouter.InterceptorCallback
import com.torlanix.nineyirouter.RouteMeta

/**
 * Runs before a route opens. The router asks every interceptor of the route table whether it takes a route;
 * [beforeStart] tells whether the route's own table row lists this interceptor.
 */
abstract class RouteInterceptor {

    open fun shouldIntercept(route: RouteMeta, beforeStart: (RouteMeta) -> Boolean): Boolean = beforeStart(route)

    /** Calls [InterceptorCallback.onContinue] to let the route through, or [InterceptorCallback.onInterrupt]. */
    abstract fun intercept(route: RouteMeta, callback: InterceptorCallback)
}

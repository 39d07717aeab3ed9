package com.torlanix.nineyirouter

/** An interceptor's answer: go on to the next interceptor (and then the screen), or stop the route. */
interface InterceptorCallback {
    fun onContinue(route: RouteMeta)

    fun onInterrupt(exception: Throwable?)
}

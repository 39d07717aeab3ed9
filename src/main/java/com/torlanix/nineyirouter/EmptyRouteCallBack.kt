package com.torlanix.nineyirouter

/** Hears that a route's destination was opened (RouteMeta.navigate with a callback). */
abstract class EmptyRouteCallBack {
    abstract fun onArrival(route: RouteMeta)
}

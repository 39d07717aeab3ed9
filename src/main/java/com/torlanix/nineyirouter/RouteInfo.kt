package com.torlanix.nineyirouter

import android.os.Bundle
import com.torlanix.nineyirouter.navigator.ActivityNavigator

/** How a [RouteMeta] opens: its arguments and, for activities, the intent flags. */
class RouteInfo {
    internal var args: (() -> Bundle)? = null
    internal val activityNavigator = ActivityNavigator()

    /** The arguments, built when the route is opened. */
    fun withArgs(block: () -> Bundle) {
        args = block
    }

    fun activity(block: ActivityNavigator.() -> Unit) {
        activityNavigator.block()
    }
}

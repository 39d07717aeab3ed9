package com.torlanix.nineyirouter

import android.os.Bundle
import com.torlanix.nineyirouter.navigator.ActivityNavigator
import com.torlanix.nineyirouter.navigator.FragmentNavigator

/** How a [RouteMeta] opens: its arguments and, for activities, the intent flags. */
class RouteInfo {
    internal var args: (() -> Bundle)? = null
    internal val activityNavigator = ActivityNavigator()
    internal val fragmentNavigator = FragmentNavigator()

    /** The arguments, built when the route is opened. */
    fun withArgs(block: () -> Bundle) {
        args = block
    }

    fun activity(block: ActivityNavigator.() -> Unit) {
        activityNavigator.block()
    }

    /** Where a fragment route shows (its container). */
    fun fragment(block: FragmentNavigator.() -> Unit) {
        fragmentNavigator.block()
    }
}

package com.torlanix.base.router

import android.content.Context
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.nineyirouter.RouteMeta

/** A navigator that opens [route] (a route of the route table). */
class RoutingNavigator(private val route: RouteMeta) : INavigator {
    override fun navigate(context: Context?) {
        context?.let { route.navigate(it) }
    }
}

package com.torlanix.base.router

import com.torlanix.TorlaNixApp
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.nineyirouter.InterceptorCallback
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.airport.RouteInterceptor
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * Lets a route through for a logged-in member. For a visitor it stops the route and opens the login page, which
 * carries the route along (afterfDestination) to open it once the member has logged in.
 */
class LoginInterceptor : RouteInterceptor() {
    override fun intercept(route: RouteMeta, callback: InterceptorCallback) {
        if (LoginStatusHelper.isLogin()) {
            callback.onContinue(route)
        } else {
            NyRouteDestinations.loginMainActivityRoute(afterfDestination = route).navigate(TorlaNixApp.getAppContext())
            callback.onInterrupt(null)
        }
    }
}

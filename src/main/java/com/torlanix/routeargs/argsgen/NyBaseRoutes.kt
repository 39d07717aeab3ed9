package com.torlanix.routeargs.argsgen

import com.torlanix.R
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** Routes of the app's own screens, built on [NyRouteDestinations]. */
object NyBaseRoutes {
    /** The DC main page screen (QuasaTraActivity in the route table). */
    fun quasaTraMainPage(destinations: NyRouteDestinations): RouteMeta = NyRouter.build(R.string.routingQuasaTraActivity)
}

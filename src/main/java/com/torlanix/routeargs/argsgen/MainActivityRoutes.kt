package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.MainActivityArgs
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The home page (MainActivity in the route table). */
fun NyRouteDestinations.mainActivity(args: MainActivityArgs): RouteMeta =
    NyRouter.buildFragment("com.torlanix.MainActivity", 0).withInfo { withArgs { args.toBundle() } }

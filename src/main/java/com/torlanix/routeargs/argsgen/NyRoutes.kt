/*
 * Builds the side bar's route as a fragment route keyed by the navigation page's class name, with
 * no arguments.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The side bar (NavigationPageActivity in the route table). */
fun NyRouteDestinations.navigationPage(): RouteMeta = NyRouter.buildFragment(NAVIGATION_PAGE_KEY, 0)

private const val NAVIGATION_PAGE_KEY = "com.torlanix.navigationpage.NavigationPageActivity"

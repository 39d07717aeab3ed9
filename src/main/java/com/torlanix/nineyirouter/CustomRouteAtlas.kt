package com.torlanix.nineyirouter

/** Routes that a module brings with it, beside the route table's: its activities by route name and link path. */
abstract class CustomRouteAtlas {
    class ActivityRoute(val route: String, val className: String, val path: String)

    abstract fun activityRoutes(): List<ActivityRoute>
}

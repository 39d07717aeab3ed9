package com.torlanix.nineyirouter

/** Routes that a module brings with it, beside the route table's: route name -> activity class name. */
abstract class CustomRouteAtlas {
    abstract fun activityRoutes(): Map<String, String>
}

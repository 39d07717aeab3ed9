package com.torlanix.routeargs.argsgen

/** The route entry of the referee store list. */
object LocationRefereeListFragmentEntryObj {
    /** The key is the screen's class name, as the side bar names it. */
    val key: String
        get() = "com.torlanix.settings.referee.LocationRefereeListFragment"
}

package com.torlanix.routeargs.argsgen

/** The route entry of the member's invite code (the key is the screen's class name, as the side bar names it). */
object InviteCodeFragmentEntryObj {
    val key: String
        get() = "com.torlanix.invitecode.InviteCodeFragment"
}

/** The route entry of the shop's store list (the key is the screen's class name). */
object O2OLocationListFragmentEntryObj {
    val key: String
        get() = "com.torlanix.o2oshop.newlocation.O2OLocationListFragment"
}

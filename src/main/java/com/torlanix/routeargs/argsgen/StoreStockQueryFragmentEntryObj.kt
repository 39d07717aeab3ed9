package com.torlanix.routeargs.argsgen

/** The route entry of the store-stock query: its key in the route table. */
object StoreStockQueryFragmentEntryObj {
    val key: String
        get() = "com.torlanix.storestock.StoreStockQueryFragment"
}

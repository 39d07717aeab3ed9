package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** Routes to content screens by their entry key (the route table's `route` of an entry, e.g. the member zone). */
object ContentRedirectUtils {
    /** The route of entry [key] with [bundle] as its arguments; the table row decides the screen and interceptors. */
    @JvmStatic
    @JvmOverloads
    fun toRouteMeta(destinations: NyRouteDestinations, key: String, bundle: Bundle? = null): RouteMeta =
        NyRouter.buildFragment(key, 0).withInfo { withArgs { bundle ?: Bundle() } }

    /** The key of the category sale-page list, which the side bar's category rows open. */
    @JvmStatic
    fun getSalePageListRouteKey(): String = SALE_PAGE_LIST_KEY
}

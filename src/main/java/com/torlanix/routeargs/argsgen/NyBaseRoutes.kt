package com.torlanix.routeargs.argsgen

import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.router.args.AddOnsExtraPurchaseListWebArgs
import com.torlanix.base.router.args.LegacyDcWebEntryUtils
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** Routes of the app's own screens, built on [NyRouteDestinations]. */
object NyBaseRoutes {
    /** The DC main page screen (QuasaTraActivity in the route table). */
    fun quasaTraMainPage(destinations: NyRouteDestinations): RouteMeta = NyRouter.build(R.string.routingQuasaTraActivity)

    /** The shop's web page of a sale page's add-ons. */
    fun addOnsExtraPurchaseListWeb(destinations: NyRouteDestinations, args: AddOnsExtraPurchaseListWebArgs): RouteMeta =
        LegacyDcWebEntryUtils.createRoute(
            destinations,
            ApiClients.baseUrl().trimEnd('/') + "/V2/SalePage/AddOns/" + args.salePageId + "?selected=" + args.selectedSalePageId,
            null,
        )
}

package com.torlanix.routeargs.argsgen

import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.router.args.AddOnsExtraPurchaseListWebArgs
import com.torlanix.base.router.args.LegacyDcWebEntryUtils
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.router.args.VerifyPhoneOnlyActivityArgs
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
    /** The phone verification (the login module's screen in the route table). */
    fun verifyPhoneOnlyActivity(destinations: NyRouteDestinations, args: VerifyPhoneOnlyActivityArgs): RouteMeta =
        NyRouter.buildFragment(VERIFY_PHONE_ONLY_KEY, 0).withInfo { withArgs { args.toBundle() } }

    /** The routed module's screen. */
    fun routedModuleRoute(destinations: NyRouteDestinations): RouteMeta =
        NyRouter.buildFragment(ModuleProvider.getRoutedModule().getFragmentName(), 0)

    private const val VERIFY_PHONE_ONLY_KEY = "com.torlanix.base.router.args.VerifyPhoneOnlyActivityEntry"
}

package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.R
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The product page of sale page [salePageId] (route routingProductPageActivity). */
fun NyRouteDestinations.toProductPage(salePageId: String?): RouteMeta =
    NyRouter.build(R.string.routingProductPageActivity).withInfo {
        withArgs { Bundle().apply { putInt("salePageId", salePageId?.toIntOrNull() ?: 0) } }
    }

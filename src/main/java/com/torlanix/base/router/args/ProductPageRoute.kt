package com.torlanix.base.router.args

import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The product page of a product card's id (the sale page id as text). */
fun NyRouteDestinations.toProductPage(salePageId: String?): RouteMeta = toProductPage(salePageId?.toIntOrNull() ?: 0)

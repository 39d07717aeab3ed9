package com.torlanix.routeargs.argsgen

import com.torlanix.base.api.ApiClients
import com.torlanix.base.router.args.LegacyDcWebEntryUtils
import com.torlanix.base.router.args.ProductSpecChartWebActivityArgs
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.router.args.productWebRoute
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The spec chart's web page. */
fun NyRouteDestinations.toProductSpecChartWeb(args: ProductSpecChartWebActivityArgs): RouteMeta = productWebRoute(args.url, args.title)

/** The shop's web page of a bundle sale page (where its sale pages are picked together). */
fun NyRouteDestinations.toSalePageBundleWeb(args: SalePageBundleWebArgs): RouteMeta = LegacyDcWebEntryUtils.createRoute(
    this,
    ApiClients.baseUrl().trimEnd('/') + "/V2/SalePageBundle/" + args.salePageId +
        "?hiddenCode=${args.hiddenCode}&action=${args.action}&skus=${args.selectedSkus}&source=${args.source}",
    null,
)

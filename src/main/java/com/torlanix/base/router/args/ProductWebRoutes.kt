package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The web page of a sale page's spec chart ([url]) under [title]. */
class ProductSpecChartWebActivityArgs(val url: String?, val title: String?) {
    fun toBundle() = productWebBundle(url, title)
}

/**
 * The shop's web page of a bundle sale page: [salePageId] (or its [hiddenCode]) opened for [action] (e.g.
 * "addToCart"), with [selectedSkus] picked, coming from [source].
 */
class SalePageBundleWebArgs(val salePageId: String, val hiddenCode: String, val action: String, val selectedSkus: String, val source: String)

/** The shop's web page of the add-ons of [salePageId] ([selectedSalePageId] shown first). */
class AddOnsExtraPurchaseListWebArgs(val salePageId: String, val selectedSalePageId: String)

/** The store-stock query of a sale page. */
class StoreStockQueryFragmentArg(private val salePage: SalePageWrapper) {
    fun toBundle() = Bundle().apply { putInt("salePageId", salePage.salePageId) }
}

/** The arguments of the product area's web page: its address and title. */
internal fun productWebBundle(url: String?, title: String?) = Bundle().apply {
    putString("url", url)
    putString("title", title)
}

/** The product area's web page (com.torlanix.product.ProductWebActivity in the route table). */
internal fun productWebRoute(url: String?, title: String?): RouteMeta =
    NyRouter.buildFragment(PRODUCT_WEB_KEY, 0).withInfo { withArgs { productWebBundle(url, title) } }

private const val PRODUCT_WEB_KEY = "com.torlanix.product.ProductWebActivity"

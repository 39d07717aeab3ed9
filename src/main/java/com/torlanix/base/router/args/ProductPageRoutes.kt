package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.getRouteArg
import com.torlanix.nineyirouter.routeargs.putRouteArg

/** The arguments of the product page; the bundle keys are the field names (the route table's link names them too). */
data class ProductPageActivityArgs(
    val salePageId: Int,
    val isShoppingCartMode: Boolean = false,
    val sourceInfo: String? = null,
    val salePageCode: String? = null,
    val salePageKind: String? = null,
) : RouteArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        Int::class.java.putRouteArg(result, salePageId, "salePageId")
        Boolean::class.java.putRouteArg(result, isShoppingCartMode, "isShoppingCartMode")
        String::class.java.putRouteArg(result, sourceInfo, "sourceInfo")
        String::class.java.putRouteArg(result, salePageCode, "salePageCode")
        String::class.java.putRouteArg(result, salePageKind, "salePageKind")
        return result
    }

    companion object {
        /** Only the sale page id is required; a link carries just that. */
        @JvmStatic
        fun fromBundle(args: Bundle): ProductPageActivityArgs = ProductPageActivityArgs(
            args.getRouteArg(Int::class.java, "salePageId") ?: throw IllegalArgumentException("required argument salePageId is missing"),
            args.getBoolean("isShoppingCartMode"),
            args.getRouteArg(String::class.java, "sourceInfo"),
            args.getRouteArg(String::class.java, "salePageCode"),
            args.getRouteArg(String::class.java, "salePageKind"),
        )
    }
}

/** The product page of [salePageId]. */
fun NyRouteDestinations.toProductPage(salePageId: Int): RouteMeta = productPageRoute(salePageId, false)

/** The product page of [salePageId]; [isShoppingCartMode] when opened from the cart. */
fun NyRouteDestinations.productPageRoute(salePageId: Int, isShoppingCartMode: Boolean): RouteMeta =
    NyRouter.buildFragment(PRODUCT_PAGE_KEY, 0).withInfo {
        withArgs { ProductPageActivityArgs(salePageId, isShoppingCartMode).toBundle() }
    }

/** The product page's key in the route table. */
private const val PRODUCT_PAGE_KEY = "com.torlanix.product.ProductPageActivity"

object ProductPageEntryUtils {
    /**
     * The product page of sale page [salePageId] of kind [salePageKind] ("Normal"), opened from [sourceInfo] (the
     * source information of a search result); [isPreview] opens it in shopping-cart mode, without its buy buttons.
     */
    fun createProductPageRoute(destinations: NyRouteDestinations, salePageId: Int, isPreview: Boolean, salePageKind: String, sourceInfo: String?): RouteMeta =
        NyRouter.buildFragment(PRODUCT_PAGE_KEY, 0).withInfo {
            withArgs { ProductPageActivityArgs(salePageId, isPreview, sourceInfo = sourceInfo, salePageKind = salePageKind).toBundle() }
        }
}

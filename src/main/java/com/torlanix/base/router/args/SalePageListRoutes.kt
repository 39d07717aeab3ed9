package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * The arguments of a category's sale-page list: the category, its type and shop, the list mode and order to
 * start with (null: the category's own), [hideControls] to show the list without its order/filter bar and
 * share menu, and a filter to start with. A link gives only the categoryId.
 */
data class SalePageListFragmentArgs(
    val fromLink: Boolean,
    val categoryId: Int,
    val catType: CategoryType,
    val listMode: ListMode?,
    val orderBy: String?,
    val shopId: Int,
    val hideControls: Boolean,
    val catDisplay: Int = 0,
    val filterArgument: SalePageProductFilterArgument? = null,
) : RouteArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putBoolean("fromLink", fromLink)
        putInt("categoryId", categoryId)
        putString("catType", catType.name)
        putString("listMode", listMode?.name)
        putString("orderBy", orderBy)
        putInt("shopId", shopId)
        putBoolean("hideControls", hideControls)
        putInt("catDisplay", catDisplay)
        putParcelable("filterArgument", filterArgument)
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = SalePageListFragmentArgs(
            bundle.getBoolean("fromLink"),
            bundle.getInt("categoryId"),
            bundle.getString("catType")?.let { CategoryType.valueOf(it) } ?: CategoryType.Shop,
            bundle.getString("listMode")?.let { ListMode.valueOf(it) },
            bundle.getString("orderBy"),
            bundle.getInt("shopId", NyConfigV2.getShopId()),
            bundle.getBoolean("hideControls"),
            bundle.getInt("catDisplay"),
            bundle.getParcelable("filterArgument"),
        )
    }
}

/** The route-table key of the category sale-page list (its content-redirect destination). */
fun contentRedirectRoute(): String = SALE_PAGE_LIST_KEY

/** The arguments of the list of [categoryId] of this shop. */
fun salePageListBundle(categoryId: Int): Bundle =
    SalePageListFragmentArgs(false, categoryId, CategoryType.Shop, null, null, NyConfigV2.getShopId(), false).toBundle()

/** The content screen of [route] with [bundle] as its arguments. */
fun NyRouteDestinations.toContentRedirect(route: String, bundle: Bundle): RouteMeta = ContentRedirectUtils.toRouteMeta(this, route, bundle)

/** The route table's key of the sale-page list. */
internal const val SALE_PAGE_LIST_KEY = "com.torlanix.category.SalePageListFragment"

/*
 * Turns the member's favourite list into rows for the list screen. load maps each favourite to a
 * JSON object with the keys Id and Title. rowText shows Title, and rowClick opens the product page
 * of Id. The three must keep these two keys in step.
 */
package com.torlanix.trace

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.retrofit.TorlaNixApiClient
import com.torlanix.sidebar.ServerListFragment

/** The sale pages the member traces (the member's favourite list, GraphQL FavoriteList); a tap opens the product page. */
class TraceSalePageListFragment : ServerListFragment() {
    override fun title(): String = getString(R.string.trace_list_title)

    override fun load() = TorlaNixApiClient.getFavoriteList(NyConfigV2.getShopId()).map { response ->
        JsonArray().apply {
            // A missing favourite list gives an empty array here rather than a failure.
            response.dataOrThrow().favorite.orEmpty().forEach { favorite ->
                add(JsonObject().apply { addProperty("Id", favorite.salePageId); addProperty("Title", favorite.title) })
            }
        }
    }

    override fun rowText(row: JsonObject): String = row.get("Title").asString

    override val rowClick: (JsonObject) -> Unit = { row -> NyRouteDestinations.toProductPage(row.get("Id").asInt).navigate(activity) }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The GraphQL FavoriteList answer (asked through `POST /graphql`): the logged-in member's (cookie "auth" =
 * "member-CODE") favourite sale pages of [shopId], from "traceSalePages" (the member's ids, in their order) with
 * the sale pages the server serves (ShopData.salePage: title, price) and "favoriteExtras" (a sale page's display
 * tags, promotion prices and metafields); null (a GraphQL error) for a visitor.
 */
fun favoriteList(server: ShopServer, shopId: String, req: ShopServer.Request): JsonElement? {
    val data = server.data
    val member = req.cookies["auth"]?.removePrefix("member-") ?: return null
    val ids = data.find("traceSalePages", "MemberCode", member)?.get("SalePageIds")?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
    val extras = data["favoriteExtras"] as? JsonObject
    return JsonArray(ids.mapNotNull { id ->
        val page = data.salePage(id) ?: return@mapNotNull null
        val extra = extras?.get(id)?.jsonObject
        buildJsonObject {
            put("salePageId", id.toInt())
            put("title", page.text("Title"))
            put("picUrl", JsonNull)
            put("price", page["Price"] ?: JsonNull)
            put("shopId", shopId.toInt())
            put("priceDisplayType", extra?.get("priceDisplayType") ?: JsonNull)
            put("displayTags", extra?.get("displayTags") ?: JsonArray(emptyList()))
            put("promotionPrices", extra?.get("promotionPrices") ?: JsonArray(emptyList()))
            put("metafields", extra?.get("metafields") ?: JsonNull)
        }
    })
}

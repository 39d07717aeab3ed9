package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The search endpoints over "categorySalePages" (the sale pages whose title holds the keyword, filtered by tag,
 * sorted by the asked order and paged) and "searchHotKeywords" (the shop's hot keywords).
 */
fun installSearchRoutes(server: ShopServer) {
    val data = server.data

    server.route("GET", "/api/shops/{shopId}/search") { req ->
        val keyword = req.query["keyword"].orEmpty().trim()
        val tag = req.query["tag"]
        val pages = data.list("categorySalePages")
            .filter { keyword.isNotEmpty() && it.text("Title").orEmpty().contains(keyword, ignoreCase = true) }
            .filter { page -> tag.isNullOrEmpty() || page["Tags"]?.jsonArray?.any { it.jsonPrimitive.content == tag } == true }
        fun num(field: String) = { p: kotlinx.serialization.json.JsonObject -> p[field]?.jsonPrimitive?.double ?: 0.0 }
        val sorted = when (req.query["orderBy"]) {
            "Newest" -> pages.sortedByDescending { it.text("ListedAt") }
            "PriceHighToLow" -> pages.sortedByDescending(num("Price"))
            "PriceLowToHigh" -> pages.sortedBy(num("Price"))
            "Sales" -> pages.sortedByDescending(num("SoldQty"))
            else -> pages
        }
        val start = req.query["startIndex"]?.toIntOrNull() ?: 0
        val count = req.query["maxCount"]?.toIntOrNull() ?: 20
        ShopServer.Response.json(buildJsonObject {
            put("TotalCount", sorted.size)
            put("Tags", JsonArray(pages.flatMap { it["Tags"]?.jsonArray.orEmpty() }.distinct()))
            put("Items", JsonArray(sorted.drop(start).take(count)))
        })
    }
    server.route("GET", "/api/shops/{shopId}/search/hot-keywords") { req ->
        ShopServer.Response.json(JsonArray(data.list("searchHotKeywords").filter { it.text("ShopId") == req.pathParams["shopId"] }
            .map { JsonPrimitive(it.text("Keyword")) }))
    }
    server.route("GET", "/api/shops/{shopId}/search/recommendations") { _ ->
        val items = data.list("categorySalePages").sortedByDescending { it["SoldQty"]?.jsonPrimitive?.double ?: 0.0 }.take(4)
        ShopServer.Response.json(buildJsonObject { put("Title", JsonPrimitive("Popular now")); put("Items", JsonArray(items)) })
    }
}

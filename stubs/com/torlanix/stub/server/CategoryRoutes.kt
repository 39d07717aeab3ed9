/*
 * Registers four GET handlers on the given ShopServer, and each handler reads server.data when it
 * runs rather than when it is installed. Only the category handler filters by the shopId path
 * value; sale pages and stocks are matched by category or sale-page id alone. Recommendations are
 * the four best sellers from other categories.
 */
package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The category list's endpoints over the keys "shopCategories" (the category tree by ParentId, with list mode,
 * header and promotions) and "categorySalePages" (the sale pages of each category, with price, sales, listing
 * time and tags). Lists are filtered by tag, sorted by the asked order and paged by startIndex/maxCount.
 * "storeStocks" holds each store's stock of a sale page.
 */
fun installCategoryRoutes(server: ShopServer) {
    val data = server.data
    fun categories(req: ShopServer.Request) = data.list("shopCategories").filter { it.text("ShopId") == req.pathParams["shopId"] }
    fun num(page: JsonObject, field: String) = page[field]?.jsonPrimitive?.double ?: 0.0

    server.route("GET", "/api/shops/{shopId}/categories/{categoryId}") { req ->
        val all = categories(req)
        val category = all.firstOrNull { it.text("Id") == req.pathParams["categoryId"] }
            ?: return@route ShopServer.Response.notFound("category")
        val parentId = category.text("ParentId")
        ShopServer.Response.json(buildJsonObject {
            category.forEach { (key, value) -> put(key, value) }
            put("SubCategories", JsonArray(all.filter { it.text("ParentId") == category.text("Id") }))
            put("Siblings", JsonArray(all.filter { parentId != null && it.text("ParentId") == parentId }))
            put("Tree", JsonArray(all))
        })
    }
    server.route("GET", "/api/shops/{shopId}/categories/{categoryId}/salepages") { req ->
        val tag = req.query["tag"]
        val pages = data.list("categorySalePages")
            .filter { it.text("CategoryId") == req.pathParams["categoryId"] }
            .filter { page -> tag.isNullOrEmpty() || page["Tags"]?.jsonArray?.any { it.jsonPrimitive.content == tag } == true }
        val sorted = when (req.query["orderBy"]) {
            "Newest" -> pages.sortedByDescending { it.text("ListedAt") }
            "PriceHighToLow" -> pages.sortedByDescending { num(it, "Price") }
            "PriceLowToHigh" -> pages.sortedBy { num(it, "Price") }
            "Sales" -> pages.sortedByDescending { num(it, "SoldQty") }
            else -> pages.sortedBy { it["Sort"]?.jsonPrimitive?.int ?: 0 }
        }
        val start = req.query["startIndex"]?.toIntOrNull() ?: 0
        val count = req.query["maxCount"]?.toIntOrNull() ?: 20
        ShopServer.Response.json(buildJsonObject {
            put("TotalCount", sorted.size)
            put("Tags", JsonArray(pages.flatMap { it["Tags"]?.jsonArray.orEmpty() }.distinct()))
            put("Items", JsonArray(sorted.drop(start).take(count)))
        })
    }
    server.route("GET", "/api/shops/{shopId}/categories/{categoryId}/recommendations") { req ->
        val items = data.list("categorySalePages").filter { it.text("CategoryId") != req.pathParams["categoryId"] }
            .sortedByDescending { num(it, "SoldQty") }.take(4)
        ShopServer.Response.json(buildJsonObject { put("Title", JsonPrimitive("You may also like")); put("Items", JsonArray(items)) })
    }
    server.route("GET", "/api/shops/{shopId}/salepages/{salePageId}/store-stock") { req ->
        ShopServer.Response.json(JsonArray(data.list("storeStocks").filter { it.text("SalePageId") == req.pathParams["salePageId"] }))
    }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The coupon product page's endpoints over "coupons", "categorySalePages", "shopCategories" and "productPages": a
 * coupon's sale pages (a shop-wide coupon takes every sale page, a sale-page coupon its own one), paged and by
 * top category (a top category holds its sub-categories' pages), the top categories with how many of them each
 * holds, and using a member's coupon in a store ("memberCoupons" marks it used).
 */
fun installCouponProductRoutes(server: ShopServer) {
    val data = server.data
    fun salePages(req: ShopServer.Request): List<JsonObject> {
        val coupon = data.list("coupons").firstOrNull { it.text("Id") == req.pathParams["couponId"] } ?: return emptyList()
        return data.list("categorySalePages").filter { coupon.text("DiscountTypeDef") != "SalePage" || it.text("Id") == coupon.text("SalePageId") }
    }
    fun parent(category: JsonObject) = category.text("ParentId")?.takeIf { it != "null" }
    fun topCategory(categoryId: String?): String? {
        val category = data.find("shopCategories", "Id", categoryId.orEmpty()) ?: return null
        return parent(category) ?: category.text("Id")
    }

    server.route("GET", "/api/shops/{shopId}/ecoupons/{couponId}/salepages") { req ->
        val categoryId = req.query["categoryId"]?.takeIf { it != "0" }
        val pages = salePages(req).filter { categoryId == null || topCategory(it.text("CategoryId")) == categoryId }
        val start = req.query["start"]?.toIntOrNull() ?: 0
        ShopServer.Response.json(buildJsonObject {
            put("TotalCount", pages.size)
            put("Items", JsonArray(pages.drop(start).take(req.query["count"]?.toIntOrNull() ?: 20).map {
                buildJsonObject {
                    put("salePageId", it["Id"]!!); put("title", it["Title"]!!); put("price", it["Price"]!!)
                    put("isRestricted", data.find("productPages", "Id", it.text("Id")!!)?.get("IsRestricted") ?: JsonPrimitive(false))
                }
            }))
        })
    }
    server.route("GET", "/api/shops/{shopId}/ecoupons/{couponId}/categories") { req ->
        val counts = salePages(req).groupingBy { topCategory(it.text("CategoryId")) }.eachCount()
        ShopServer.Response.json(JsonArray(data.list("shopCategories").filter { parent(it) == null && it.text("Id") in counts }.map {
            buildJsonObject { put("Id", it["Id"]!!); put("Name", it["Name"]!!); put("Count", counts[it.text("Id")]) }
        }))
    }
    server.route("POST", "/api/shops/{shopId}/ecoupons/{couponId}/use") { req ->
        val member = req.cookies["auth"]?.removePrefix("member-")
        val held = data.list("memberCoupons").firstOrNull { it.text("MemberCode") == member && it.text("CouponId") == req.pathParams["couponId"] && it.text("IsUsed") != "true" }
            ?: return@route ShopServer.Response.json(buildJsonObject { put("ReturnCode", "API0002"); put("Message", "This coupon cannot be used.") })
        data["memberCoupons"] = JsonArray(data.list("memberCoupons").map { if (it === held) JsonObject(it + ("IsUsed" to JsonPrimitive(true))) else it })
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", "API0001"); put("Message", "") })
    }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * The coupon endpoints over "coupons" (the shop's coupons: what they give, the collection window in epoch ms, how
 * many are left, the points a points coupon costs), "memberCoupons" (coupons members hold), "memberPoints",
 * "couponExchanges" (points paid for coupons, refundable), "couponSettings", "couponLocations" and "couponPairs".
 * The member is the one of the member cookie.
 */
fun installCouponRoutes(server: ShopServer) {
    val data = server.data
    fun answer(code: String, message: String = "", build: JsonObjectBuilder.() -> Unit = {}) =
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", code); put("Message", message); build() })
    fun member(req: ShopServer.Request) = req.cookies["auth"]?.removePrefix("member-")?.takeIf { it.isNotEmpty() }
    fun coupon(req: ShopServer.Request) = data.list("coupons").firstOrNull { it.text("Id") == req.pathParams["couponId"] && it.text("ShopId") == req.pathParams["shopId"] }
    fun points(member: String?) = data.find("memberPoints", "MemberCode", member.orEmpty())?.get("Points")?.jsonPrimitive?.int ?: 0
    fun setPoints(member: String, points: Int) {
        data["memberPoints"] = JsonArray(data.list("memberPoints").filterNot { it.text("MemberCode") == member } + buildJsonObject { put("MemberCode", member); put("Points", points) })
    }
    fun held(member: String?, couponId: String?) = data.list("memberCoupons").firstOrNull { it.text("MemberCode") == member && it.text("CouponId") == couponId }
    fun replace(key: String, match: (JsonObject) -> Boolean, item: JsonObject?) {
        data[key] = JsonArray(data.list(key).filterNot(match) + listOfNotNull(item))
    }

    server.route("GET", "/api/shops/{shopId}/ecoupons/settings") { ShopServer.Response.json(data["couponSettings"]!!) }
    server.route("GET", "/api/shops/{shopId}/ecoupons/locations") { req ->
        val ids = req.query["ids"].orEmpty().split(',')
        ShopServer.Response.json(JsonArray(data.list("couponLocations").filter { it.text("LocationId") in ids }))
    }
    server.route("GET", "/api/shops/{shopId}/ecoupons/{couponId}") { req ->
        val coupon = coupon(req) ?: return@route answer("API0002", "This coupon is not available.")
        answer("API0001") { put("Data", coupon) }
    }
    server.route("GET", "/api/shops/{shopId}/ecoupons/{couponId}/pair") { req ->
        val pair = data.find("couponPairs", "CouponId", req.pathParams["couponId"]!!) ?: return@route ShopServer.Response.notFound("pair")
        ShopServer.Response.json(pair)
    }
    server.route("GET", "/api/shops/{shopId}/ecoupons/{couponId}/member-status") { req ->
        val member = member(req)
        val holding = held(member, req.pathParams["couponId"])
        ShopServer.Response.json(buildJsonObject {
            put("IsLogin", member != null)
            put("IsCollected", holding != null)
            put("IsUsed", holding?.text("IsUsed") == "true")
            put("SlaveId", holding?.get("SlaveId")?.jsonPrimitive?.long ?: 0)
            put("ExchangeRecordId", holding?.get("ExchangeRecordId")?.jsonPrimitive?.long ?: 0)
            put("HasNormalCoupon", holding != null)
            put("MemberPoints", points(member))
        })
    }
    server.route("POST", "/api/shops/{shopId}/ecoupons/{couponId}/collect") { req ->
        val member = member(req) ?: return@route answer("API0002", "Please log in first.")
        val coupon = coupon(req) ?: return@route answer("API0002", "This coupon is not available.")
        if (held(member, coupon.text("Id")) != null) return@route answer("API0002", "You have this coupon already.")
        val left = coupon["RemainingQty"]!!.jsonPrimitive.int
        if (left <= 0) return@route answer("API0002", "All of these coupons have been collected.")
        replace("coupons", { it.text("Id") == coupon.text("Id") }, JsonObject(coupon + ("RemainingQty" to JsonPrimitive(left - 1))))
        replace("memberCoupons", { false }, buildJsonObject {
            put("MemberCode", member); put("CouponId", coupon["Id"]!!); put("SlaveId", data.list("memberCoupons").size + 1)
        })
        answer("API0001", "The coupon is in your account.")
    }
    server.route("POST", "/api/shops/{shopId}/ecoupons/{couponId}/exchange") { req ->
        val member = member(req) ?: return@route answer("API0002", "Please log in first.")
        val coupon = coupon(req) ?: return@route answer("API0002", "This coupon is not available.")
        val cost = coupon["ExchangePoint"]!!.jsonPrimitive.int
        if (cost <= 0) return@route answer("API0002", "This coupon is not for points.")
        if (points(member) < cost) return@route answer("API0002", "You do not have enough points.")
        setPoints(member, points(member) - cost)
        val recordId = data.list("couponExchanges").size + 1
        replace("couponExchanges", { false }, buildJsonObject {
            put("RecordId", recordId); put("MemberCode", member); put("CouponId", coupon["Id"]!!); put("Point", cost)
            put("Channel", req.json.jsonObject.text("Channel"))
        })
        replace("memberCoupons", { it.text("MemberCode") == member && it.text("CouponId") == coupon.text("Id") }, buildJsonObject {
            put("MemberCode", member); put("CouponId", coupon["Id"]!!); put("SlaveId", data.list("memberCoupons").size + 1); put("ExchangeRecordId", recordId)
        })
        answer("API0001") { putJsonObject("Data") { put("ExchangeId", recordId); put("Point", cost) } }
    }
    server.route("POST", "/api/shops/{shopId}/ecoupons/exchanges/{recordId}/refund") { req ->
        val member = member(req) ?: return@route answer("API0002", "Please log in first.")
        val record = data.list("couponExchanges").firstOrNull { it.text("RecordId") == req.pathParams["recordId"] && it.text("MemberCode") == member }
            ?: return@route answer("API0002", "This exchange cannot be refunded.")
        setPoints(member, points(member) + record["Point"]!!.jsonPrimitive.int)
        replace("couponExchanges", { it === record }, null)
        replace("memberCoupons", { it.text("MemberCode") == member && it.text("CouponId") == record.text("CouponId") }, null)
        answer("API0001")
    }
}

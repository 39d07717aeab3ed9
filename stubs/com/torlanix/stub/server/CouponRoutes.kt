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
    installCouponListRoutes(server, ::member, ::held)
}

/**
 * The coupon list's endpoints over the same "coupons" and "memberCoupons", with "couponTransfers" (coupons a member
 * gave away) and "couponMemberTiers" (each member's card): the shop's coupons of a type page by page, the member's
 * coupons, availability, the member's tier, the filter's coupon types, and collecting (first download by install,
 * or by the member).
 */
private fun installCouponListRoutes(server: ShopServer, member: (ShopServer.Request) -> String?, held: (String?, String?) -> JsonObject?) {
    val data = server.data
    fun shopCoupons(req: ShopServer.Request) = data.list("coupons").filter { it.text("ShopId") == req.pathParams["shopId"] }
    fun time(ms: Long?) = buildJsonObject { put("timeLong", ms) }
    fun v2(c: JsonObject) = buildJsonObject {
        put("couponId", c["Id"]!!); put("couponType", c["TypeDef"]!!); put("title", c["Title"]!!); put("exchangePoint", c["ExchangePoint"] ?: JsonPrimitive(0))
        put("actType", c.text("ActType") ?: "General"); put("durationType", c.text("DurationType") ?: "Absolute")
        put("memberTierList", JsonArray((c["MemberTierIds"] as? JsonArray).orEmpty().map { buildJsonObject { put("id", it) } }))
        put("memberCollectionIdList", c["MemberCollectionIds"] ?: JsonArray(emptyList()))
        put("usingStartDateTime", time(c["StartDateTime"]?.jsonPrimitive?.long)); put("usingEndDateTime", time(c["EndDateTime"]?.jsonPrimitive?.long))
    }
    fun page(req: ShopServer.Request, items: List<JsonObject>, rows: String) = buildJsonObject {
        val start = req.query["start"]?.toIntOrNull() ?: 0
        put("returnCode", "API0001")
        putJsonObject("data") { put("totalCount", items.size); put("list", JsonArray(items.drop(start).take(req.query[rows]?.toIntOrNull() ?: 50))) }
    }
    fun form(req: ShopServer.Request) = req.body.split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    fun ids(req: ShopServer.Request) = req.query["couponIds"].orEmpty().split(',').filter { it.isNotEmpty() }

    server.route("GET", "/api/shops/{shopId}/ecoupon-list") { req ->
        ShopServer.Response.json(page(req, shopCoupons(req).filter { it.text("TypeDef") == req.query["type"] }.map(::v2), "size"))
    }
    server.route("GET", "/api/shops/{shopId}/ecoupon-points") { req ->
        ShopServer.Response.json(page(req, shopCoupons(req).filter { (it["ExchangePoint"]?.jsonPrimitive?.int ?: 0) > 0 }.map(::v2), "size"))
    }
    server.route("GET", "/api/shops/{shopId}/ecoupon-filters") { req ->
        ShopServer.Response.json(buildJsonObject { putJsonObject("data") { put("couponTypes", JsonArray(shopCoupons(req).mapNotNull { it["TypeDef"] }.distinct())) } })
    }
    server.route("GET", "/api/shops/{shopId}/ecoupon-list/{couponId}/availability") { req ->
        val c = shopCoupons(req).firstOrNull { it.text("Id") == req.pathParams["couponId"] }
        val now = System.currentTimeMillis()
        val open = c != null && c["RemainingQty"]!!.jsonPrimitive.int > 0 &&
            now in c["StartDateTime"]!!.jsonPrimitive.long..c["EndDateTime"]!!.jsonPrimitive.long
        ShopServer.Response.json(buildJsonObject { put("data", open) })
    }
    server.route("GET", "/api/shops/{shopId}/member-ecoupons") { req ->
        val who = member(req)
        val wanted = ids(req)
        val mine = data.list("memberCoupons").filter { it.text("MemberCode") == who && (wanted.isEmpty() || it.text("CouponId") in wanted) }
            .mapNotNull { m -> shopCoupons(req).firstOrNull { it.text("Id") == m.text("CouponId") && it.text("TypeDef") == req.query["type"] } }
        ShopServer.Response.json(page(req, mine.map { buildJsonObject { put("couponId", it["Id"]!!); put("usingStartDateTime", v2(it)["usingStartDateTime"]!!); put("usingEndDateTime", v2(it)["usingEndDateTime"]!!) } }, "rows"))
    }
    server.route("GET", "/api/shops/{shopId}/member-ecoupons/transferred") { req ->
        val who = member(req)
        val given = data.list("couponTransfers").filter { it.text("MemberCode") == who && it.text("CouponId") in ids(req) }
        ShopServer.Response.json(buildJsonObject { putJsonObject("data") { put("couponIdList", JsonArray(given.map { it["CouponId"]!! })) } })
    }
    server.route("GET", "/api/shops/{shopId}/member-tier") { req ->
        val card = data.find("couponMemberTiers", "MemberCode", member(req) ?: return@route ShopServer.Response.notFound("member"))
        ShopServer.Response.json(buildJsonObject { putJsonObject("Data") { put("MemberCardId", card?.get("MemberCardId") ?: JsonPrimitive(0)) } })
    }
    /** Takes one of the coupon for [owner] (a member code, or "install-<guid>" for a first download); the new row or the refusal. */
    fun take(couponId: String?, owner: String): Pair<JsonObject?, String> {
        val coupon = data.list("coupons").firstOrNull { it.text("Id") == couponId } ?: return null to "This coupon is not available."
        if (held(owner, couponId) != null) return null to "You have this coupon already."
        val left = coupon["RemainingQty"]!!.jsonPrimitive.int
        if (left <= 0) return null to "All of these coupons have been collected."
        data["coupons"] = JsonArray(data.list("coupons").map { if (it === coupon) JsonObject(it + ("RemainingQty" to JsonPrimitive(left - 1))) else it })
        val row = buildJsonObject { put("MemberCode", owner); put("CouponId", coupon["Id"]!!); put("SlaveId", data.list("memberCoupons").size + 1); put("TakenAt", System.currentTimeMillis()) }
        data["memberCoupons"] = JsonArray(data.list("memberCoupons") + row)
        return row to "The coupon is in your account."
    }
    server.route("POST", "/api/ecoupons/{couponId}/setup") { req ->
        val who = member(req) ?: return@route ShopServer.Response.json(buildJsonObject { put("returnCode", "API0002"); put("message", "Please log in first.") })
        val (row, message) = take(req.pathParams["couponId"], who)
        ShopServer.Response.json(buildJsonObject {
            put("returnCode", if (row != null) "API0001" else "API0002"); put("message", message)
            if (row != null) putJsonObject("memberCouponSetupItem") { put("eCouponSlaveId", row["SlaveId"]!!); put("usingStartDateTime", time(row["TakenAt"]!!.jsonPrimitive.long)) }
        })
    }
    server.route("POST", "/api/ecoupons/{couponId}/first-download") { req ->
        val owner = "install-" + form(req)["guid"].orEmpty()
        val earlier = held(owner, req.pathParams["couponId"])
        if (earlier != null) return@route ShopServer.Response.json(buildJsonObject {
            put("returnCode", "API2001"); put("message", "This install has collected it already.")
            putJsonObject("data") { put("takenDateTime", time(earlier["TakenAt"]?.jsonPrimitive?.long)) }
        })
        val (row, message) = take(req.pathParams["couponId"], owner)
        ShopServer.Response.json(buildJsonObject { put("returnCode", if (row != null) "API0001" else "API0002"); put("message", message) })
    }
}

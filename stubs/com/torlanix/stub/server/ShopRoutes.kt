package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The start's and the home page's endpoints (app config, shop status, announcements, popup ad, settings, referral,
 * push profile, main tabs, cart count, presents) over the keys "shops", "remoteConfig",
 * "shopStaticSettings", "announcements", "forceLogouts", "popupAds", "vipMemberSettings", "employees", "members",
 * "notifyProfileTypes", "notifyProfiles", "lineFrCodes", "mainTabs", "salePages", "infoModules", "carts", "presents".
 */
fun installShopRoutes(server: ShopServer) {
    val data = server.data
    fun shop(req: ShopServer.Request) = data.find("shops", "ShopId", req.pathParams["shopId"].orEmpty())
    fun ofShop(key: String, req: ShopServer.Request) = data.list(key).filter { it.text("ShopId") == req.pathParams["shopId"] }
    fun ok() = ShopServer.Response.json(buildJsonObject { put("ReturnCode", "API0001"); put("Message", "") })
    fun append(key: String, item: JsonObject) {
        data[key] = JsonArray(data.list(key) + item)
    }

    server.route("GET", "/images/{name}") { req ->
        val name = "images/" + req.pathParams["name"]
        // The product page asks for its images both with and without ".png".
        val bytes = (ShopServer::class.java.classLoader.getResourceAsStream(name) ?: ShopServer::class.java.classLoader.getResourceAsStream("$name.png"))
            ?.use { it.readBytes() } ?: return@route ShopServer.Response.notFound("image")
        ShopServer.Response(200, "", "image/png", bytes)
    }
    server.route("GET", "/api/shops/{shopId}/app-config") { req ->
        val shop = shop(req) ?: return@route ShopServer.Response.notFound("shop")
        ShopServer.Response.json(JsonObject(shop + mapOf(
            "RemoteConfig" to (data["remoteConfig"] ?: JsonObject(emptyMap())),
        )))
    }
    server.route("GET", "/api/shops/{shopId}/status") { req ->
        val shop = shop(req) ?: return@route ShopServer.Response.notFound("shop")
        ShopServer.Response.json(buildJsonObject { put("IsEnable", shop["IsEnable"] ?: JsonPrimitive(true)) })
    }
    server.route("GET", "/api/shops/{shopId}/app-info") { req ->
        val shop = shop(req) ?: return@route ShopServer.Response.notFound("shop")
        ShopServer.Response.json(JsonObject(shop.filterKeys { it == "PackageName" || it == "IsNonGooglePlay" }))
    }
    server.route("GET", "/api/shops/{shopId}/announcements") { req ->
        val version = req.query["appVersion"].orEmpty()
        val isLogin = req.query["isLogin"] == "true"
        val announcements = ofShop("announcements", req).filter { a ->
            compareVersions(version, a.text("MinAppVersion") ?: "0") >= 0 &&
                (a.text("MaxAppVersion")?.let { compareVersions(version, it) <= 0 } ?: true)
        }
        val forceLogouts = if (isLogin) ofShop("forceLogouts", req) else emptyList()
        ShopServer.Response.json(buildJsonObject {
            put("Announcements", JsonArray(announcements))
            put("ForceLogouts", JsonArray(forceLogouts))
        })
    }
    server.route("GET", "/api/shops/{shopId}/popup-ad") { req ->
        val today = java.time.LocalDate.now().toString()
        val ad = ofShop("popupAds", req)
            .filter { today >= it.text("StartAt").orEmpty() && today <= (it.text("EndAt") ?: "9999") }
            .minByOrNull { it["Sort"]?.jsonPrimitive?.int ?: 0 }
        // Image paths on this server become full addresses, as the app loads them as given.
        val image = ad?.text("ImageUrl")?.let { if (it.startsWith("/")) "http://${req.headers["host"]}$it" else it }
        ShopServer.Response.json(ad?.let { JsonObject(it + ("ImageUrl" to JsonPrimitive(image))) } ?: JsonObject(emptyMap()))
    }
    server.route("GET", "/api/shops/{shopId}/static-settings") { req ->
        val setting = ofShop("shopStaticSettings", req)
            .firstOrNull { it.text("Group") == req.query["group"] && it.text("Key") == req.query["key"] }
        ShopServer.Response.json(buildJsonObject {
            put("Data", setting?.let { buildJsonObject { put("Value", it["Value"]!!) } } ?: JsonObject(emptyMap()))
        })
    }
    server.route("POST", "/api/shops/{shopId}/line-fr") { req ->
        append("lineFrCodes", buildJsonObject {
            put("ShopId", req.pathParams["shopId"]!!.toInt())
            put("Code", req.json.jsonObject.text("Code"))
        })
        ok()
    }
    server.route("GET", "/api/shops/{shopId}/vip-member-settings") { req ->
        ofShop("vipMemberSettings", req).firstOrNull()?.let { ShopServer.Response.json(it) }
            ?: ShopServer.Response.notFound("settings")
    }
    server.route("POST", "/api/shops/{shopId}/referee") { req ->
        val body = req.json.jsonObject
        val employee = ofShop("employees", req).firstOrNull { it.text("Code") == body.text("EmployeeCode") }
            ?: return@route ShopServer.Response.notFound("employee")
        val member = data.find("members", "MemberCode", body.text("MemberCode").orEmpty())
            ?: return@route ShopServer.Response.notFound("member")
        val boundTo = member.text("RefereeCode")?.let { code -> ofShop("employees", req).firstOrNull { it.text("Code") == code } }
        if (boundTo == null) {
            data["members"] = JsonArray(data.list("members").map {
                if (it === member) JsonObject(it + ("RefereeCode" to JsonPrimitive(employee.text("Code")))) else it
            })
        }
        val referee = boundTo ?: employee
        ShopServer.Response.json(buildJsonObject {
            put("IsSuccess", boundTo == null)
            put("RegisterType", member.text("RegisterType") ?: "Exist")
            put("RefereeName", referee.text("Name"))
            put("RefereeCode", referee.text("Code"))
        })
    }
    server.route("GET", "/api/notify/profile") { req ->
        val guid = req.query["guid"].orEmpty()
        val profile = data.find("notifyProfiles", "Guid", guid) ?: buildJsonObject {
            put("Guid", guid)
            put("Data", buildJsonObject {
                put("APPPushProfileList", buildJsonArray {
                    data.list("notifyProfileTypes").forEach { add(buildJsonObject { put("Type", it.text("Type")); put("switchValue", false) }) }
                })
            })
        }
        ShopServer.Response.json(profile)
    }
    server.route("POST", "/api/notify/profile") { req ->
        val profile = req.json.jsonObject
        data["notifyProfiles"] = JsonArray(data.list("notifyProfiles").filter { it.text("Guid") != profile.text("Guid") } + profile)
        ok()
    }
    server.route("GET", "/api/shops/{shopId}/main-tabs") { req ->
        ShopServer.Response.json(JsonArray(ofShop("mainTabs", req).sortedBy { it["Sort"]?.jsonPrimitive?.int ?: 0 }))
    }
    server.route("GET", "/api/shops/{shopId}/main-tabs/{tabId}/items") { req ->
        val tab = ofShop("mainTabs", req).firstOrNull { it.text("Id") == req.pathParams["tabId"] }
            ?: return@route ShopServer.Response.notFound("tab")
        val salePages = ofShop("salePages", req)
        val titles = when (tab.text("Type")) {
            "Category" -> salePages.filter { it.text("CategoryId") == tab.text("CategoryId") }.map { it.text("Title") }
            "HotSale" -> salePages.sortedByDescending { it["SoldQty"]?.jsonPrimitive?.int ?: 0 }.take(10)
                .mapIndexed { i, page -> "${i + 1}. ${page.text("Title")}" }
            "InfoModule" -> ofShop("infoModules", req).sortedByDescending { it.text("PublishedAt") }.map { it.text("Title") }
            else -> emptyList()
        }
        ShopServer.Response.json(JsonArray(titles.map { JsonPrimitive(it) }))
    }
    server.route("GET", "/api/shops/{shopId}/cart/count") { req ->
        val cart = ofShop("carts", req).firstOrNull { it.text("Guid") == req.query["guid"] }
        val count = (cart?.get("Items") as? JsonArray)?.sumOf { it.jsonObject["Qty"]!!.jsonPrimitive.int } ?: 0
        ShopServer.Response.json(buildJsonObject { put("Count", count) })
    }
    server.route("GET", "/api/shops/{shopId}/presents") { req ->
        val memberCode = req.query["memberCode"].orEmpty()
        val firstDownload = req.query["firstDownload"] == "true"
        val presents = ofShop("presents", req).filter {
            (it.text("FirstDownloadOnly") == "true" && firstDownload) ||
                (it.text("MemberCode") != null && it.text("MemberCode") == memberCode)
        }
        ShopServer.Response.json(buildJsonObject { put("Presents", JsonArray(presents)) })
    }
}

/** Compares dotted version numbers ("1.10.0" > "1.9.2"). */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

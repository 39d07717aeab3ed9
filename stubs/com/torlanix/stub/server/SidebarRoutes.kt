package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The side bar's endpoints over the keys "sidebar" (the shop's rows, nested by Children), "refereeBindings" (the
 * referee pickers' and referee links' bindings, each with the member logged in when it was made; with
 * "refereeLocations" and "refereeEmployees"), "shareLinks" (the short links made), "sidebarSettings" (the shop's
 * LINE CRM code), and those of the screens it opens: "inviteCodes", "o2oLocations", "rewardPoints", the sale pages
 * the server serves (ShopData.salePage) and "sidebarPages" (the web pages: fan page, shop information, activities,
 * the app's page; each names the member whose cookie came with it).
 */
fun installSidebarRoutes(server: ShopServer) {
    val data = server.data

    server.route("GET", "/api/shops/{shopId}/sidebar") { req ->
        // rows marked MemberOnly are for logged-in members (the member cookie) alone
        val member = req.cookies["auth"].orEmpty().isNotEmpty()
        val rows = data.list("sidebar").filter { it.text("ShopId") == req.pathParams["shopId"] && (member || it.text("MemberOnly") != "true") }
        val settings = data.find("sidebarSettings", "ShopId", req.pathParams["shopId"].orEmpty())
        ShopServer.Response.json(buildJsonObject {
            put("Items", JsonArray(rows))
            put("LineCrmCode", settings?.get("LineCrmCode") ?: JsonNull)
        })
    }
    server.route("GET", "/api/shops/{shopId}/referee-info") { req ->
        // the member's latest binding
        val binding = data.list("refereeBindings").lastOrNull { it.text("MemberCode") == req.query["memberCode"] }
        val location = binding?.let { b ->
            data.list("refereeLocations").firstOrNull { it.text("ShopId") == req.pathParams["shopId"] && it.text("LocationId") == b.text("LocationId") }
        }
        val employee = binding?.text("EmployeeId")?.let { id -> data.find("refereeEmployees", "EmployeeId", id) }
        ShopServer.Response.json(buildJsonObject {
            put("data", buildJsonObject {
                put("locationName", location?.text("Name"))
                put("name", employee?.text("Name"))
                put("isRefereeManBindFromGuid", binding?.get("FromGuid")?.jsonPrimitive?.boolean ?: false)
                put("isHasRefereeMan", employee != null)
            })
        })
    }
    server.route("POST", "/api/shops/{shopId}/share-link") { req ->
        val url = req.json.jsonObject.text("Url") ?: return@route ShopServer.Response.notFound("url")
        val links = data.list("shareLinks")
        val link = links.firstOrNull { it.text("Url") == url } ?: buildJsonObject {
            put("Url", url)
            put("Code", "s" + (links.size + 1))
        }.also { data["shareLinks"] = JsonArray(links + it) }
        ShopServer.Response.json(buildJsonObject { put("ShortUrl", server.baseUrl.trimEnd('/') + "/s/" + link.text("Code")) })
    }
    server.route("GET", "/api/shops/{shopId}/invite-code") { req ->
        val code = data.list("inviteCodes").firstOrNull { it.text("ShopId") == req.pathParams["shopId"] && it.text("MemberCode") == req.query["memberCode"] }
            ?: return@route ShopServer.Response.notFound("invite code")
        ShopServer.Response.json(code)
    }
    server.route("GET", "/api/shops/{shopId}/locations") { req ->
        val stores = data.list("o2oLocations").filter { it.text("ShopId") == req.pathParams["shopId"] }
        ShopServer.Response.json(JsonArray(if (req.query["mode"] == "Area") stores.sortedBy { it.text("City") } else stores))
    }
    server.route("GET", "/api/shops/{shopId}/reward-points") { req ->
        val entries = data.list("rewardPoints").filter { it.text("ShopId") == req.pathParams["shopId"] && it.text("MemberCode") == req.query["memberCode"] }
        ShopServer.Response.json(JsonArray(entries.sortedByDescending { it.text("Date") }))
    }
    server.route("GET", "/api/shops/{shopId}/salepages") { req ->
        ShopServer.Response.json(JsonArray(salePages(server, req.query["ids"].orEmpty().split(','))))
    }
    for (path in listOf("/V2/FanPage", "/V2/ShopInfo", "/V2/App", "/V2/Activity/{id}", "/V2/Page/{id}")) {
        server.route("GET", path) { req ->
            val wanted = req.pathParams["id"]?.let { path.replace("{id}", it) } ?: path
            val page = data.find("sidebarPages", "Path", wanted) ?: return@route ShopServer.Response.notFound(wanted)
            shopPage(page, req)
        }
    }
}

/** The sale pages `{Id, Title}` with the [ids] given, in their order: each that the server serves (ShopData.salePage). */
private fun salePages(server: ShopServer, ids: List<String>) = ids.mapNotNull { id ->
    server.data.salePage(id)
        ?.let { page -> buildJsonObject { put("Id", page["Id"]!!); put("Title", page["Title"]!!) } }
}

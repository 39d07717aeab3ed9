package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The side bar's endpoints over the keys "sidebar" (the shop's rows, nested by Children), "memberReferees" (which
 * employee, at which store, each member is bound to; with "employees") and "shareLinks" (the short links made).
 */
fun installSidebarRoutes(server: ShopServer) {
    val data = server.data

    server.route("GET", "/api/shops/{shopId}/sidebar") { req ->
        val rows = data.list("sidebar").filter { it.text("ShopId") == req.pathParams["shopId"] }
        ShopServer.Response.json(buildJsonObject { put("Items", JsonArray(rows)) })
    }
    server.route("GET", "/api/shops/{shopId}/referee-info") { req ->
        val binding = data.find("memberReferees", "MemberCode", req.query["memberCode"].orEmpty())
        val employee = binding?.let { b ->
            data.list("employees").firstOrNull { it.text("ShopId") == req.pathParams["shopId"] && it.text("Code") == b.text("EmployeeCode") }
        }
        ShopServer.Response.json(buildJsonObject {
            put("data", buildJsonObject {
                put("locationName", binding?.get("LocationName") ?: JsonNull)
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
}

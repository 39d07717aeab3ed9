/*
 * Registers request handlers that read the server's shared data lists on every call. The
 * session-end and referee-bind handlers write a rebuilt list back under the same key, so a later
 * keep-alive sees Ended and the sidebar's referee-info route sees the new binding. Bind appends
 * only when the shop lists the location and, if an employee is given, that employee.
 */
package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The floating toolbox's, the chat vendors' and the member session endpoints over the keys "floatingToolbox",
 * "chatVendorShops", "memberSessions", "refereeLocations", "refereeBindings". The chat vendors are closed services:
 * their web chat is stood in for by a plain chat page here.
 */
fun installToolboxRoutes(server: ShopServer) {
    val data = server.data
    fun session(code: String) = ShopServer.Response.json(buildJsonObject { put("data", buildJsonObject { put("ReturnCode", code) }) })

    server.route("GET", "/api/shops/{shopId}/floating-toolbox") { req ->
        val toolbox = data.list("floatingToolbox").firstOrNull { it.text("ShopId") == req.pathParams["shopId"] }
            ?: return@route ShopServer.Response.notFound("toolbox")
        // Icon paths on this server become full addresses, as the app loads them as given.
        fun item(it: JsonObject) = JsonObject(it + ("IconUrl" to JsonPrimitive(it.text("IconUrl")?.let { url ->
            if (url.startsWith("/")) "http://${req.headers["host"]}$url" else url
        })))
        ShopServer.Response.json(buildJsonObject {
            put("Pin", (toolbox["Pin"] as? JsonObject)?.let { item(it) } ?: JsonObject(emptyMap()))
            put("ChatIconUrl", toolbox["ChatIconUrl"] ?: JsonPrimitive(""))
            put("Items", JsonArray(toolbox["Items"]!!.jsonArray.map { item(it.jsonObject) }))
        })
    }
    server.route("GET", "/chat/{vendor}") { req ->
        val shop = data.list("chatVendorShops").firstOrNull {
            it.text("Vendor").equals(req.pathParams["vendor"], ignoreCase = true) && it.text("Token") == req.query["token"]
        } ?: return@route ShopServer.Response.notFound("chat")
        ShopServer.Response.html(
            "<html><body><h3>${shop.text("Vendor")} chat</h3><p id=\"greeting\">${shop.text("Greeting")}</p>" +
                "<p>${req.query["ref"].orEmpty()}</p><input id=\"message\"/>" +
                "<button onclick=\"window.ChatBot.close()\">Close</button></body></html>",
        )
    }
    server.route("POST", "/api/session/keep-alive") { req ->
        val session = data.find("memberSessions", "Guid", req.query["guid"].orEmpty())
        if (session == null || session.text("Ended") == "true") session("SESSION_ENDED") else session("API0001")
    }
    server.route("POST", "/api/session/end") { req ->
        data["memberSessions"] = JsonArray(data.list("memberSessions").map {
            if (it.text("Guid") == req.query["guid"]) JsonObject(it + ("Ended" to JsonPrimitive(true))) else it
        })
        session("API0001")
    }
    server.route("POST", "/api/shops/{shopId}/referee/bind") { req ->
        val body = req.json.jsonObject
        val locationId = body["LocationId"]?.jsonPrimitive?.intOrNull
        val employeeId = body["EmployeeId"]?.jsonPrimitive?.intOrNull
        val location = data.list("refereeLocations").firstOrNull {
            it.text("ShopId") == req.pathParams["shopId"] && it["LocationId"]?.jsonPrimitive?.int == locationId
        }
        val known = location != null &&
            (employeeId == null || location["EmployeeIds"]!!.jsonArray.any { it.jsonPrimitive.int == employeeId })
        if (known) {
            data["refereeBindings"] = JsonArray(data.list("refereeBindings") + buildJsonObject {
                put("Guid", body.text("Guid"))
                put("LocationId", locationId)
                put("EmployeeId", employeeId)
                put("MemberCode", req.cookies["auth"]?.removePrefix("member-"))
                put("FromGuid", body["IsFromLink"]?.jsonPrimitive?.booleanOrNull ?: false)
            })
        }
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", if (known) "API0001" else "API0002") })
    }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The app side of Design Cloud: the pre-init info the launcher asks for (GET /dc/pre-init), from the key "dcApp"
 * ("isAvailable": the shop's DC app is switched on; "homePagePath": the route of its home page) and the "dc"
 * section (its routes and its workspace's first domain). A DC service that is down ("dc"."available": false)
 * answers 503.
 */
internal fun installDcAppRoutes(server: ShopServer) {
    val data = server.data

    server.route("GET", "/dc/pre-init") { _ ->
        val dc = data["dc"] as? JsonObject ?: JsonObject(emptyMap())
        if ((dc["available"] as? JsonPrimitive)?.booleanOrNull == false) return@route ShopServer.Response(503, """{"message":"DC service unavailable"}""")
        val app = data["dcApp"] as? JsonObject ?: JsonObject(emptyMap())
        val path = app.text("homePagePath")
        val routes = (dc["routes"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        val domain = (((dc["initConfig"] as? JsonObject)?.get("workspace") as? JsonObject)?.get("domain") as? JsonArray)?.firstOrNull()
        val isAvailable = (app["isAvailable"] as? JsonPrimitive)?.booleanOrNull ?: false
        ShopServer.Response.json(buildJsonObject {
            put("isAvailable", isAvailable)
            put("homePageMeta", buildJsonObject {
                put("homePagePath", path)
                // A DC app that is switched off has no home page.
                put("existHomePage", isAvailable && path != null && routes.any { it.text("path") == path })
            })
            domain?.let { put("domain", it) }
        })
    }
}

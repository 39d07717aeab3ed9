package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * The notification centre's endpoints over "notifyMessages" (each shop's messages: Type, Title, Content,
 * TargetType, TargetId, DateTime.Time) and "shopIntroductions" (each shop's note, the store announcement).
 */
fun installNotifyRoutes(server: ShopServer) {
    val data = server.data
    server.route("GET", "/api/shops/{shopId}/introduction") { req ->
        val intro = data.find("shopIntroductions", "ShopId", req.pathParams["shopId"].orEmpty())
            ?: return@route ShopServer.Response.notFound("shop introduction")
        ShopServer.Response.json(JsonObject(mapOf("ShopIntroduceEntity_2" to JsonObject(mapOf("ShopNote" to intro["ShopNote"]!!)))))
    }
    server.route("GET", "/api/shops/{shopId}/notify-messages") { req ->
        val start = req.query["start"]?.toIntOrNull() ?: 0
        val count = req.query["count"]?.toIntOrNull() ?: 30
        val messages = data.list("notifyMessages").filter { it.text("ShopId") == req.pathParams["shopId"] }
            .sortedByDescending { it["DateTime"]!!.jsonObject["Time"]!!.jsonPrimitive.long }
        ShopServer.Response.json(JsonArray(messages.drop(start).take(count)))
    }
}

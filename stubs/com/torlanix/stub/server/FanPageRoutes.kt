package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Stands in for Facebook's Graph service (closed) under `/graph`: an app token for the app's client credentials, a
 * page's posts and a post's attachments (its photos), from "fanPages" (each page's id and posts; a post's pictures
 * are the server's `/images/...`, its "attachments" the photos of the post).
 */
fun installFanPageRoutes(server: ShopServer) {
    val data = server.data
    fun error(message: String) = ShopServer.Response(400, buildJsonObject { put("error", buildJsonObject { put("message", message) }) }.toString())
    fun validToken(req: ShopServer.Request) = req.query["access_token"].orEmpty().startsWith(TOKEN_PREFIX)
    /** The server's own pictures as whole addresses, as the Graph gives them. */
    fun absolute(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { absolute(it.value) })
        is JsonArray -> JsonArray(element.map(::absolute))
        is JsonPrimitive -> if (element.isString && element.content.startsWith("/images/")) JsonPrimitive(server.baseUrl + element.content) else element
    }

    server.route("GET", "/graph/oauth/access_token") { req ->
        val appId = req.query["client_id"].orEmpty()
        if (appId.isBlank() || req.query["client_secret"].isNullOrBlank()) return@route error("Missing client credentials")
        ShopServer.Response.json(buildJsonObject { put("access_token", TOKEN_PREFIX + appId); put("token_type", "bearer") })
    }
    server.route("GET", "/graph/{pageId}/posts") { req ->
        if (!validToken(req)) return@route error("Invalid OAuth access token")
        val page = data.find("fanPages", "PageId", req.pathParams["pageId"].orEmpty()) ?: return@route error("Unknown page")
        val posts = page["Posts"]!!.jsonArray.map { post -> JsonObject(post.jsonObject - "attachments") }
        ShopServer.Response.json(absolute(JsonObject(mapOf("data" to JsonArray(posts)))))
    }
    server.route("GET", "/graph/{postId}/attachments") { req ->
        if (!validToken(req)) return@route error("Invalid OAuth access token")
        val post = data.list("fanPages").flatMap { it["Posts"]!!.jsonArray }.map { it.jsonObject }
            .firstOrNull { it.text("id") == req.pathParams["postId"] } ?: return@route error("Unknown post")
        ShopServer.Response.json(absolute(JsonObject(mapOf("data" to (post["attachments"] ?: JsonArray(emptyList()))))))
    }
}

private const val TOKEN_PREFIX = "app|"

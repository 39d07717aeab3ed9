package com.torlanix.stub.server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The shop's CMS pages over "cmsPages" (each shop's pages by HashCode: title, description and modules); the
 * pictures' address is the server's own `/images/`.
 */
fun installCmsRoutes(server: ShopServer) {
    server.route("GET", "/api/shops/{shopId}/cms/pages/{hashCode}") { req ->
        val page = server.data.list("cmsPages")
            .firstOrNull { it.text("ShopId") == req.pathParams["shopId"] && it.text("HashCode") == req.pathParams["hashCode"] }
            ?: return@route ShopServer.Response.notFound("CMS page")
        ShopServer.Response.json(JsonObject(page + ("ImageRoutePath" to JsonPrimitive(server.baseUrl + "/images/"))))
    }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

/** The shop's web page of a sale page's promotions (from its "Promotions" in "productPages"), each linking to its detail. */
fun installDcSkuRoutes(server: ShopServer) {
    server.route("GET", "/V2/SalePage/Promotions/{salePageId}") { req ->
        val promotions = (server.data.find("productPages", "Id", req.pathParams["salePageId"].orEmpty())?.get("Promotions") as? JsonArray)
            ?.map { it.jsonObject } ?: return@route ShopServer.Response.notFound("promotions")
        ShopServer.Response.html("<html><head><title>Offers</title></head><body>" +
            promotions.joinToString("") { "<p><a href=\"/V2/Promotion/Detail/${it.text("promotionId")}\">${it.text("title")}</a></p>" } + "</body></html>")
    }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The side bar's module screens and the brand page: the shop's promotions (those of "cartPromotions", once each), the
 * modules' web pages ("modulePages": path, title, text) and a brand's sale pages (the "categorySalePages" whose
 * "productPages" entry lists the brand among its Brands).
 */
fun installSidebarRestRoutes(server: ShopServer) {
    val data = server.data

    server.route("GET", "/api/shops/{shopId}/promotions") {
        val promotions = data.list("cartPromotions").distinctBy { it.text("PromotionId") }
        ShopServer.Response.json(JsonArray(promotions.map { p -> buildJsonObject { put("PromotionId", p["PromotionId"]!!); put("Title", p["Title"]!!) } }))
    }
    server.route("GET", "/V2/Module/{name}") { req ->
        val path = "/V2/Module/" + req.pathParams["name"]
        val page = data.find("modulePages", "Path", path) ?: return@route ShopServer.Response.notFound(path)
        ShopServer.Response.html("<html><body><h3>${page.text("Title")}</h3><p>${page.text("Text")}</p></body></html>")
    }
    server.route("GET", "/api/shops/{shopId}/brands/{brandName}/salepages") { req ->
        val ids = data.list("productPages")
            .filter { page -> page["Brands"]?.jsonArray?.any { it.jsonPrimitive.content == req.pathParams["brandName"] } == true }
            .map { it.text("Id") }
        ShopServer.Response.json(JsonArray(data.list("categorySalePages").filter { it.text("Id") in ids }))
    }
}

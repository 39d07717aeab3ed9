package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The info module's and the hot-sale ranking's endpoints: the GraphQL endpoint (`POST /graphql`, answering the
 * app's operations by name: InfoModuleRecommend, InfoModuleList, InfoModuleDetail, HotSaleRankingList) and the
 * member's collections, over the keys "infoModuleItems", "salePagePrices", "memberCollections" (and the shared
 * "shops" and "salePages"). An operation for a shop that does not exist answers a GraphQL error.
 */
fun installInfoHotRoutes(server: ShopServer) {
    val data = server.data

    server.route("GET", "/api/shops/{shopId}/member-collections") { req ->
        val ids = data.list("memberCollections").filter {
            it.text("ShopId") == req.pathParams["shopId"] && it["MemberCodes"]!!.jsonArray.any { code -> code.jsonPrimitive.content == req.query["memberCode"] }
        }.map { JsonPrimitive(it.text("Id")) }
        ShopServer.Response.json(JsonArray(ids))
    }

    server.route("POST", "/graphql") { req ->
        val body = req.json.jsonObject
        val variables = body["variables"] as? JsonObject ?: JsonObject(emptyMap())
        fun variable(name: String) = variables[name]?.jsonPrimitive?.content.orEmpty()
        val shopId = variable("shopId")
        val host = "http://${req.headers["host"]}"
        fun picture(path: String?) = JsonPrimitive(path?.let { host + it })
        fun ofShop(key: String) = data.list(key).filter { it.text("ShopId") == shopId }
        fun product(salePage: JsonObject) = buildJsonObject {
            val id = salePage.text("Id")!!
            put("salePageId", id.toInt())
            put("title", salePage.text("Title"))
            put("price", data.salePage(id)?.get("Price") ?: JsonNull)
            put("picUrl", JsonNull)
        }
        fun item(it: JsonObject) = buildJsonObject {
            put("id", it["Id"]!!)
            put("type", it.text("Type"))
            put("title", it.text("Title"))
            put("subTitle", it.text("SubTitle"))
            put("publishedDate", it.text("PublishedDate"))
            put("coverImageUrl", picture(it.text("CoverImageUrl")))
        }
        val operation = body["operationName"]?.jsonPrimitive?.content
        val result: JsonElement? = if (data.find("shops", "ShopId", shopId) == null) null else when (operation) {
            "InfoModuleRecommend" -> JsonArray(ofShop("infoModuleItems").filter { it["EditorPickSort"] != null }
                .sortedBy { it["EditorPickSort"]!!.jsonPrimitive.int }
                .map {
                    buildJsonObject {
                        put("title", it.text("Title"))
                        put("subTitle", it.text("SubTitle"))
                        put("publishedDate", it.text("PublishedDate"))
                        put("firmUrl", "$host/infomodule/${it.text("Id")}")
                        put("coverImageUrl", picture(it.text("CoverImageUrl")))
                        put("type", it.text("Type"))
                        put("pubContentId", it["Id"]!!)
                    }
                })
            "InfoModuleList" -> JsonArray(ofShop("infoModuleItems").filter { it.text("Type") == variable("targetType") }
                .sortedByDescending { it.text("PublishedDate") }
                .drop(variable("offset").toInt()).take(variable("count").toInt())
                .map(::item))
            "InfoModuleDetail" -> ofShop("infoModuleItems")
                .firstOrNull { it.text("Id") == variable("id") && it.text("Type") == variable("targetType") }
                ?.let { found ->
                    val ids = found["SalePageIds"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
                    buildJsonObject {
                        put("title", found.text("Title"))
                        put("subTitle", found.text("SubTitle"))
                        put("publishedDate", found.text("PublishedDate"))
                        put("content", found.text("Content"))
                        put("imageUrls", JsonArray(found["ImageUrls"]?.jsonArray?.map { picture(it.jsonPrimitive.content) }.orEmpty()))
                        put("videoUrl", found.text("VideoUrl"))
                        put("products", JsonArray(ids.mapNotNull { id -> data.salePage(id) }.map(::product)))
                    }
                } ?: JsonNull
            // The week's best sellers: the shop's sale pages by quantity sold, most first.
            "HotSaleRankingList" -> if (variable("period") != "weekly") null else JsonArray(
                ofShop("salePages").sortedByDescending { it["SoldQty"]?.jsonPrimitive?.int ?: 0 }.take(10).map(::product)
            )
            "FavoriteList" -> favoriteList(server, shopId, req)
            else -> null
        }
        val field = mapOf(
            "InfoModuleRecommend" to "editorPickList", "InfoModuleList" to "infoModuleList",
            "InfoModuleDetail" to "infoModuleDetail", "HotSaleRankingList" to "hotSaleRankingList",
            "FavoriteList" to "favorite",
        )[operation]
        ShopServer.Response.json(
            if (result != null && field != null) buildJsonObject { put("data", buildJsonObject { put(field, result) }) }
            else buildJsonObject {
                put("data", JsonNull)
                put("errors", JsonArray(listOf(buildJsonObject { put("message", "cannot answer $operation for shop $shopId") })))
            }
        )
    }
}

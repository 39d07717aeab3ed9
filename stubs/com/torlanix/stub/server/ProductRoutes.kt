package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The product page's endpoints over the key "productPages" (each sale page's details: status, SKUs, images,
 * texts, spec table and chart, payment methods, promotions, add-ons, group, tags, staff board, bundle, hidden
 * code), with title, price and category from "categorySalePages" (or "salePages"/"salePagePrices" for the hot
 * sale's pages); a listed page without details sells as one SKU. "backInStockAlerts" keeps the members' alerts;
 * adding to the cart writes the device's cart in "carts", which the cart count reads. The shop's web pages that
 * the product page opens (spec chart, add-ons, bundle, staff board, promotion) are built from the same data.
 */
fun installProductRoutes(server: ShopServer) {
    val data = server.data
    fun details(id: String) = data.find("productPages", "Id", id)
    fun listed(id: String): JsonObject? = data.salePage(id)
    fun siteUrl(req: ShopServer.Request, path: String) = "http://" + req.headers["host"] + path
    fun list(obj: JsonObject?, key: String) = obj?.get(key) as? JsonArray ?: JsonArray(emptyList())
    fun htmlPage(title: String, body: String) = ShopServer.Response.html("<html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>")

    fun wrapper(req: ShopServer.Request, id: String, page: JsonObject, detail: JsonObject?): JsonObject = buildJsonObject {
        val imageBase = "//" + server.secureHost + "/images/"
        put("salePageId", id.toInt())
        put("title", page.text("Title"))
        put("price", page["Price"]?.jsonPrimitive?.double ?: 0.0)
        put("suggestPrice", detail?.get("SuggestPrice") ?: JsonPrimitive(0))
        put("shopCategoryId", page["CategoryId"] ?: JsonPrimitive(0))
        put("shopCategoryText", data.find("shopCategories", "Id", page.text("CategoryId").orEmpty())?.get("Name") ?: JsonNull)
        put("statusDef", detail?.text("Status") ?: "Normal")
        put("soldOutActionType", detail?.get("SoldOutActionType") ?: JsonNull)
        put("hiddenCode", detail?.get("HiddenCode") ?: JsonNull)
        put("isHiddenSalePage", detail?.get("HiddenCode") != null)
        put("isSalePageBundle", detail?.get("Bundle") != null)
        put("isShareToBuy", detail?.get("IsShareToBuy") ?: JsonPrimitive(false))
        put("restricted", detail?.get("IsRestricted") ?: JsonPrimitive(false))
        put("skuPropertySetList", detail?.get("Skus") ?: buildJsonArray { add(buildJsonObject { put("SaleProductSKUId", id.toInt() * 10); put("SellingQty", 99) }) })
        val images = JsonArray(list(detail, "Images").ifEmpty { listOf(JsonPrimitive("product-$id")) }.map { buildJsonObject { put("PicUrl", imageBase + it.jsonPrimitive.content) } })
        put("imageList", images)
        put("mainImageList", images)
        put("shortDescription", detail?.text("ShortDescription") ?: "")
        put("subDescript", detail?.text("SubDescript") ?: "")
        put("sellingStartDateTime", detail?.get("SellingStart")?.let { buildJsonObject { put("timeLong", it) } } ?: JsonNull)
        put("payProfileTypeList", JsonArray(list(detail, "PayProfiles").map { buildJsonObject { put("payProfileTypeDef", it) } }))
        put("freeShippingTag", detail?.get("FreeShippingTag") ?: JsonNull)
        put("promotions", list(detail, "Promotions"))
        put("gifts", list(detail, "Gifts"))
        put("videoUrl", detail?.get("VideoUrl") ?: JsonNull)
        put("salePageGroupList", JsonArray(list(detail, "Group").mapNotNull { other ->
            listed(other.jsonPrimitive.content)?.let { buildJsonObject { put("salePageId", other); put("name", it.text("Title")) } }
        }))
    }

    fun answer(req: ShopServer.Request, id: String): ShopServer.Response {
        val page = listed(id) ?: return ShopServer.Response(404, buildJsonObject { put("errorDisplayCode", "BFF 052 01") }.toString())
        val detail = details(id)
        val pageLimit = req.query["pageLimit"]?.toIntOrNull() ?: 10
        return ShopServer.Response.json(buildJsonObject {
            put("salePageWrapper", wrapper(req, id, page, detail))
            put("layoutTemplateTitles", list(detail, "LayoutTemplateTitles"))
            put("additionalInfo", buildJsonObject {
                put("description", buildJsonObject { put("content", detail?.text("Description") ?: "") })
                put("notice", buildJsonObject { put("content", detail?.text("Notice") ?: "") })
                put("infoList", list(detail, "Spec"))
            })
            put("stockQty", list(detail, "Skus").sumOf { it.jsonObject["SellingQty"]?.jsonPrimitive?.int ?: 0 })
            put("salePageHotList", buildJsonObject {
                put("salePageIds", JsonArray(data.list("categorySalePages").sortedByDescending { it["SoldQty"]?.jsonPrimitive?.double ?: 0.0 }
                    .take(pageLimit).map { it["Id"]!! }))
            })
            put("smartTagInfo", buildJsonObject { put("tags", list(detail, "SmartTags")) })
            put("relatedBrandList", JsonArray(list(detail, "Brands").map { buildJsonObject { put("name", it) } }))
            put("relatedCategoryList", JsonArray(list(detail, "RelatedCategories").mapNotNull { cat ->
                data.find("shopCategories", "Id", cat.jsonPrimitive.content)?.let { buildJsonObject { put("categoryId", cat); put("name", it["Name"]!!) } }
            }))
            put("salePageReviewPreview", detail?.get("ReviewPreview") ?: JsonNull)
            put("staffBoardRelatedWorks", list(detail, "StaffBoard"))
            put("addOnsInfo", detail?.get("AddOns")?.let { addOns ->
                buildJsonObject {
                    put("title", "Add-ons")
                    put("items", JsonArray(addOns.jsonArray.mapNotNull { listed(it.jsonPrimitive.content) }))
                }
            } ?: JsonNull)
        })
    }

    server.route("GET", "/api/shops/{shopId}/salepages/{idOrCode}/detail") { req ->
        val key = req.pathParams["idOrCode"].orEmpty()
        val id = data.find("productPages", "HiddenCode", key)?.text("Id") ?: key.takeIf { it.toIntOrNull() != null }
        if (id == null) ShopServer.Response(404, buildJsonObject { put("errorDisplayCode", "BFF 052 02") }.toString()) else answer(req, id)
    }
    server.route("GET", "/api/shops/{shopId}/salepages/{salePageId}/bundle") { req ->
        val bundle = details(req.pathParams["salePageId"].orEmpty())?.get("Bundle") as? JsonArray ?: return@route ShopServer.Response.notFound("bundle")
        ShopServer.Response.json(JsonArray(bundle.mapNotNull { other ->
            val id = other.jsonPrimitive.content
            listed(id)?.let { page ->
                val status = details(id)?.text("Status") ?: "Normal"
                buildJsonObject { put("title", page.text("Title")); put("isSoldOut", status == "SoldOut"); put("isClosed", status == "IsClosed") }
            }
        }))
    }
    server.route("GET", "/api/shops/{shopId}/salepages/{salePageId}/spec-chart") { req ->
        val id = req.pathParams["salePageId"].orEmpty()
        val chart = details(id)?.get("SpecChart") as? JsonObject ?: return@route ShopServer.Response.notFound("spec chart")
        ShopServer.Response.json(JsonObject(chart + ("url" to JsonPrimitive(siteUrl(req, "/V2/SalePage/SpecChart/$id")))))
    }
    server.route("GET", "/api/shops/{shopId}/salepages/{salePageId}/recommendations") { req ->
        val id = req.pathParams["salePageId"].orEmpty()
        val items = list(details(id), "AlsoBought").mapNotNull { listed(it.jsonPrimitive.content) }
        ShopServer.Response.json(buildJsonObject { put("Title", "Bought together"); put("Items", JsonArray(items)) })
    }
    server.route("GET", "/api/shops/{shopId}/members/{memberCode}/back-in-stock") { req ->
        ShopServer.Response.json(JsonArray(data.list("backInStockAlerts")
            .filter { it.text("MemberCode") == req.pathParams["memberCode"] && it.text("SalePageId") == req.query["salePageId"] }
            .map { it["SkuId"]!! }))
    }
    fun alert(req: ShopServer.Request): JsonObject {
        val body = req.json.jsonObject
        return buildJsonObject { listOf("MemberCode", "SalePageId", "SkuId").forEach { put(it, body.text(it)) } }
    }
    server.route("POST", "/api/shops/{shopId}/back-in-stock") { req ->
        val alert = alert(req)
        if (alert.text("MemberCode").isNullOrEmpty()) return@route ShopServer.Response(401, "{\"message\":\"login required\"}")
        data["backInStockAlerts"] = JsonArray(data.list("backInStockAlerts").filter { it != alert } + alert)
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", "API0001") })
    }
    server.route("POST", "/api/shops/{shopId}/back-in-stock/cancel") { req ->
        val alert = alert(req)
        data["backInStockAlerts"] = JsonArray(data.list("backInStockAlerts").filter { it != alert })
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", "API0001") })
    }
    server.route("POST", "/api/shops/{shopId}/cart/items") { req ->
        val body = req.json.jsonObject
        val shopId = req.pathParams["shopId"].orEmpty()
        val guid = body.text("Guid") ?: return@route ShopServer.Response(400, "{\"message\":\"no guid\"}")
        val salePageId = body.text("SalePageId").orEmpty()
        val skuId = body.text("SkuId").orEmpty()
        val qty = body.text("Qty")?.toIntOrNull()?.takeIf { it > 0 } ?: return@route ShopServer.Response(400, "{\"message\":\"bad quantity\"}")
        val detail = details(salePageId)
        if (listed(salePageId) == null || (detail?.text("Status") ?: "Normal") != "Normal") return@route ShopServer.Response(409, "{\"message\":\"not for sale\"}")
        val sku = list(detail, "Skus").map { it.jsonObject }.firstOrNull { it.text("SaleProductSKUId") == skuId }
        if (detail?.get("Skus") != null && (sku == null || (sku["SellingQty"]?.jsonPrimitive?.int ?: 0) < qty)) {
            return@route ShopServer.Response(409, "{\"message\":\"not enough stock\"}")
        }
        val carts = data.list("carts")
        val cart = carts.firstOrNull { it.text("ShopId") == shopId && it.text("Guid") == guid }
        val items = list(cart, "Items").map { it.jsonObject }
        val existing = items.firstOrNull { it.text("SkuId") == skuId }
        val newItems = items.filter { it !== existing } + buildJsonObject {
            put("SalePageId", salePageId.toInt()); put("SkuId", skuId); put("Qty", qty + (existing?.text("Qty")?.toInt() ?: 0))
        }
        val newCart = buildJsonObject { put("ShopId", shopId.toInt()); put("Guid", guid); put("Items", JsonArray(newItems)) }
        data["carts"] = JsonArray(carts.filter { it !== cart } + newCart)
        ShopServer.Response.json(buildJsonObject { put("Count", newItems.sumOf { it["Qty"]!!.jsonPrimitive.int }) })
    }

    server.route("GET", "/V2/SalePage/SpecChart/{salePageId}") { req ->
        val chart = details(req.pathParams["salePageId"].orEmpty())?.get("SpecChart") as? JsonObject ?: return@route ShopServer.Response.notFound("spec chart")
        htmlPage(chart.text("title").orEmpty(), "<p>${chart.text("content").orEmpty()}</p>")
    }
    server.route("GET", "/V2/SalePage/AddOns/{salePageId}") { req ->
        val items = list(details(req.pathParams["salePageId"].orEmpty()), "AddOns").mapNotNull { listed(it.jsonPrimitive.content) }
        htmlPage("Add-ons", items.joinToString("") { "<p>${it.text("Title")} ${it.text("Price")}</p>" })
    }
    server.route("GET", "/V2/SalePageBundle/{salePageId}") { req ->
        val items = list(details(req.pathParams["salePageId"].orEmpty()), "Bundle").mapNotNull { listed(it.jsonPrimitive.content) }
        htmlPage("Bundle", items.joinToString("") { "<p>${it.text("Title")}</p>" })
    }
    server.route("GET", "/V2/StaffBoard/{region}/{id}") { req ->
        val card = data.list("productPages").flatMap { list(it, "StaffBoard").map(JsonElement::jsonObject) }.firstOrNull { it.text("id") == req.pathParams["id"] }
            ?: return@route ShopServer.Response.notFound("staff board")
        htmlPage(card.text("staffName").orEmpty(), "<p>${req.pathParams["region"]}</p>")
    }
}

package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The checkout's endpoints over "carts" (a device's items by GUID), the sale pages the server serves (ShopData.salePage),
 * "cartPromotions" (a sale page's promotions, met from a quantity), "cartGifts", "cartCheckout" (the chosen payment
 * and delivery) and "cartOrders" (orders placed from the cart page: Created, then Paid on the finish page, which
 * empties the cart and leaves the order code in the TradesOrderCode cookie).
 */
fun installShoppingCartRoutes(server: ShopServer) {
    val data = server.data
    fun cartOf(guid: String?) = data.list("carts").firstOrNull { it.text("Guid") == guid }
    fun items(cart: JsonObject?) = (cart?.get("Items") as? JsonArray)?.map { it.jsonObject }.orEmpty()
    fun price(salePageId: String?) = data.salePage(salePageId.orEmpty())!!["Price"]!!.jsonPrimitive.int

    server.route("GET", "/api/shops/{shopId}/cart") { req ->
        val checkout = data["cartCheckout"]!!.jsonObject
        val lines = items(cartOf(req.query["guid"]))
        ShopServer.Response.json(buildJsonObject {
            putJsonObject("ShoppingCartData") {
                putJsonObject("SelectedCheckoutPayTypeGroup") { put("StatisticsTypeDef", checkout.text("PayType")) }
                putJsonObject("SelectedCheckoutShippingTypeGroup") { put("ShippingProfileTypeDef", checkout.text("ShippingProfileTypeDef")) }
                put("Currency", checkout.text("Currency"))
                put("TotalPayment", lines.sumOf { price(it.text("SalePageId")) * it["Qty"]!!.jsonPrimitive.int })
                putJsonArray("SalePageList") {
                    lines.forEach { line ->
                        val id = line.text("SalePageId")
                        val qty = line["Qty"]!!.jsonPrimitive.int
                        addJsonObject {
                            put("SalePageId", id!!.toInt()); put("Qty", qty); put("Price", price(id))
                            put("Title", data.salePage(id)?.text("Title"))
                            put("PromotionList", JsonArray(data.list("cartPromotions").filter { it.text("SalePageId") == id }.map {
                                JsonObject(it + ("IsConditionMatched" to JsonPrimitive(qty >= it["ConditionQty"]!!.jsonPrimitive.int)))
                            }))
                            put("GiftList", JsonArray(data.list("cartGifts").filter { it.text("SalePageId") == id }))
                        }
                    }
                }
            }
        })
    }
    server.route("GET", "/V2/ShoppingCart/Index") { req ->
        val guid = req.query["guid"]
        val lines = items(cartOf(guid))
        if (lines.isEmpty()) return@route ShopServer.Response.html("<html><body><p>Your cart is empty.</p></body></html>")
        val code = "TG%06d".format(data.list("cartOrders").size + 1)
        data["cartOrders"] = JsonArray(data.list("cartOrders") + buildJsonObject { put("Code", code); put("Guid", guid); put("Status", "Created") })
        val base = "http://" + req.headers["host"]
        val payUrl = "$base/alipay/h5pay?out_trade_no=$code&return_url=" + java.net.URLEncoder.encode("$base/Pay/Finish?TradesOrderCode=$code", "UTF-8")
        val payload = buildJsonObject { put("PayUrl", payUrl) }.toString()
        val rows = lines.joinToString("") { "<li>${data.salePage(it.text("SalePageId")!!)?.text("Title")} x ${it.text("Qty")}</li>" }
        ShopServer.Response.html(
            "<html><body><ul>$rows</ul><button id='pay' data-payload='$payload' " +
                "onclick=\"android.onClickPaymentButton(this.dataset.payload, 'AliPay')\">Pay</button></body></html>",
        )
    }
    server.route("GET", "/Pay/Finish") { req ->
        val code = req.query["TradesOrderCode"].orEmpty()
        val order = data.find("cartOrders", "Code", code) ?: return@route ShopServer.Response.notFound("order $code")
        data["cartOrders"] = JsonArray(data.list("cartOrders").map { if (it.text("Code") == code) JsonObject(it + ("Status" to JsonPrimitive("Paid"))) else it })
        data["carts"] = JsonArray(data.list("carts").filterNot { it.text("Guid") == order.text("Guid") })
        ShopServer.Response(
            200, "<html><body><h3>Thank you!</h3><p>Order $code is paid.</p></body></html>", "text/html; charset=utf-8",
            headers = mapOf("Set-Cookie" to "TradesOrderCode=$code; Path=/"),
        )
    }
    // The promotions of the cart and those of the product pages (their applicable activities) share one page.
    server.route("GET", "/V2/Promotion/Detail/{promotionId}") { req ->
        val id = req.pathParams["promotionId"]!!
        val promotion = data.find("cartPromotions", "PromotionId", id)
            ?: return@route data.list("productPages").flatMap { (it["Promotions"] as? JsonArray).orEmpty() }.map { it.jsonObject }
                .firstOrNull { it.text("promotionId") == id }?.let { ShopServer.Response.html("<html><body><h3>${it.text("title")}</h3></body></html>") }
                ?: ShopServer.Response.notFound("promotion")
        ShopServer.Response.html("<html><body><h3>${promotion.text("Title")}</h3><p>Buy ${promotion.text("ConditionQty")} or more.</p></body></html>")
    }
}

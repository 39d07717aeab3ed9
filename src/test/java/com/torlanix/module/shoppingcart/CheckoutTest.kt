/*
 * Takes a seeded cart through checkout against a stub shop server. It checks the cart count, the
 * cart's promotions and gifts, payment through the page's bridge, and the finish page.
 * Robolectric's web view fetches nothing, so browse() loads each URL the web view was given over
 * HTTP with the stored cookies. The test then feeds the bridge and the page client what the loaded
 * page carries.
 */
package com.torlanix.module.shoppingcart

import android.webkit.CookieManager
import android.widget.TextView
import com.torlanix.AppStart
import com.torlanix.IdManager
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.module.shoppingcart.ui.payready.ShoppingCartPayFragment
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    /** What the web view does with a page it loads: fetch it with the site's cookies and keep the cookies it sets. */
    private fun browse(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        CookieManager.getInstance().getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
        val body = connection.inputStream.use { it.readBytes().decodeToString() }
        // Set-Cookie headers are matched without regard to case. Each value is stored for the URL,
        // so later fetches carry it.
        connection.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten()
            .forEach { CookieManager.getInstance().setCookie(url, it) }
        return body
    }

    /**
     * Flattens a group into strings. A TextView gives its text, a nested group gives all of its
     * texts joined into one string, and other views give nothing. For example, a row holding
     * "Gift", "[Only 3 left]" and " Canvas tote bag" gives "Gift[Only 3 left] Canvas tote bag".
     */
    private fun texts(view: android.view.ViewGroup): List<String> = (0 until view.childCount).map { view.getChildAt(it) }
        .flatMap { if (it is TextView) listOf(it.text.toString()) else if (it is android.view.ViewGroup) listOf(texts(it).joinToString("")) else emptyList() }

    @Test
    fun aPaidOrdersFinishPageRecordsThePurchaseOnceAndEmptiesTheCartCount() {
        server.data["carts"] = JsonArray(listOf(buildJsonObject {
            // The cart holds 2 of sale page 101 under this device's Guid, which is the count the
            // app must show once it has launched.
            put("ShopId", 1); put("Guid", IdManager().getGuid())
            putJsonArray("Items") { addJsonObject { put("SalePageId", 101); put("Qty", 2) } }
        }))
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil { ShoppingCartCountHelper.cartCount.value == 2 })
        ShoppingCartNavigator(main).open()
        assertTrue(AppStart.waitUntil { shadowOf(main).peekNextStartedActivity() != null })
        val host = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The host must hold exactly one fragment, the pay fragment.
        val checkout = host.supportFragmentManager.fragments.single() as ShoppingCartPayFragment
        // the cart's promotions (the gift one shows as gifts) and its gifts, with their stock
        assertEquals(listOf("✓ Buy 2 shirts, NT\$200 off", "Add more to get: Buy 3, 10% off"), texts(host.findViewById(R.id.shoppingcart_activities)))
        assertEquals(listOf("Gift[Only 3 left] Canvas tote bag", "Gift[Sold out] Linen pouch"), texts(host.findViewById(R.id.shoppingcart_gifts)))

        // The cart page's pay button calls the bridge; Alipay pays and returns to the finish page.
        val web = checkout.webView!!
        // The cart page's HTML as the server serves it, fetched with the cookies set so far.
        val page = browse(shadowOf(web).lastLoadedUrl)
        // The payload is the single-quoted data-payload attribute's content; !! fails if the page
        // has none.
        checkout.onClickPaymentButton(Regex("data-payload='([^']*)'").find(page)!!.groupValues[1], "AliPay")
        assertTrue(AppStart.waitUntil { shadowOf(web).lastLoadedUrl.contains("/Pay/Finish") })
        val finish = shadowOf(web).lastLoadedUrl
        browse(finish)
        // The log is cleared so that only entries from the finish calls are counted.
        ShadowLog.clear()
        // The finish page is reported finished twice, yet exactly one purchase entry for TG000001
        // may be logged.
        repeat(2) { shadowOf(web).webViewClient.onPageFinished(web, finish) }
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("purchase ") && "TG000001" in it.msg })
        assertEquals(0, ShoppingCartCountHelper.cartCount.value)
        // Status is a JSON string element, so its quotes are trimmed before comparing.
        assertEquals("Paid", server.data.find("cartOrders", "Code", "TG000001")!!["Status"].toString().trim('"'))
    }
}

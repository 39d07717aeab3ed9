/*
 * Drives the coupon product page against a stub shop server, opening it either from a coupon's
 * detail page or straight by its route. Each test seeds or edits the server's data first. It then
 * builds the activity that Robolectric recorded as started, waits for the product list, and reads
 * the list, its category row and the coupon button. Member requests depend on the auth cookie set
 * by member(), whose member code matches the member coupon rows that held() builds.
 */
package com.torlanix.module.coupon

import android.webkit.CookieManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.base.api.ApiClients
import com.torlanix.module.coupon.ui.product.CouponProductActivity
import com.torlanix.module.coupon.ui.product.CouponProductAdapter
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CouponProductTest {
    private lateinit var server: ShopServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AppStart.server()
        main = AppStart.launchMain()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Sets the auth cookie on the API base URL, after which the app's requests go out as member
     * M0001. A test calls it only at the point where it needs a member.
     */
    private fun member() = CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")

    /** The coupon product page of [couponId], opened by its route, once its coupon row is drawn. */
    private fun page(couponId: Long): CouponProductActivity {
        // Navigating only records the start intent on main's shadow, because Robolectric launches
        // no activity itself. The next line builds and sets up the page from that intent, so each
        // call gives a new page instance.
        NyRouteDestinations.couponProductActivityRoute(couponId, 0, "test").navigate(main)
        return Robolectric.buildActivity(CouponProductActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun CouponProductActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Reads the adapter's product count, which grows as later pages of products arrive.
     */
    private fun CouponProductActivity.products() = (list().adapter as CouponProductAdapter).getProductCount()
    private fun CouponProductActivity.button() = findViewById<TextView>(R.id.coupon_product_btn_use_coupon_action)
    /**
     * Visibility is read on the button's container. isShown is false if that view or any ancestor
     * is not visible.
     */
    private fun CouponProductActivity.buttonShown() = findViewById<android.view.View>(R.id.coupon_product_btn_use_coupon).isShown

    /**
     * A member coupon row for member M0001, using couponId as both the coupon id and the slave id;
     * used marks it as already spent.
     */
    private fun held(couponId: Int, used: Boolean = false) = JsonObject(
        mapOf("MemberCode" to JsonPrimitive("M0001"), "CouponId" to JsonPrimitive(couponId), "SlaveId" to JsonPrimitive(couponId), "IsUsed" to JsonPrimitive(used)),
    )

    @Test
    fun theDetailOpensTheCouponsProductsAndScrollingLoadsTheNextPage() {
        NyRouteDestinations.couponDetailRoute(301, 0, "test").navigate(main)
        val detail = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val products = detail.findViewById<Button>(R.id.coupon_detail_products)
        // Waits for the detail's action button to read Collect, which shows the coupon has loaded,
        // before tapping the products button.
        assertTrue(AppStart.waitUntil { detail.findViewById<Button>(R.id.coupon_detail_action).text == "Collect" })
        products.performClick()
        assertTrue(AppStart.waitUntil { shadowOf(detail).peekNextStartedActivity() != null })
        val page = Robolectric.buildActivity(CouponProductActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The first page brings 6 of the coupon's 10 products. Child 1 of the list is the category
        // header carrying the total.
        assertTrue(AppStart.waitUntil { page.products() == 6 })
        val category = page.list().getChildAt(1) as TextView
        assertEquals("All products (10)", category.text.toString())

        // Scrolling far past the end asks for the next page, which brings the remaining 4 for a
        // count of 10.
        page.list().scrollBy(0, 10_000)
        assertTrue(AppStart.waitUntil { page.products() == 10 })
        page.list().scrollBy(0, 10_000)
        // The condition never holds, so this call only lets its whole timeout pass. A further page
        // request, had one gone out, would have landed by then, and the count must still be 10.
        AppStart.waitUntil(500) { false }
        assertEquals(10, page.products())
    }

    @Test
    fun theButtonFollowsTheCouponsStatus() {
        member()
        // Coupon 303 is held unused and 306 is held but used. Coupon 305 is given a remaining
        // quantity of 0, and every other coupon is kept as it is.
        server.data["memberCoupons"] = JsonArray(listOf(held(303), held(306, used = true)))
        server.data["coupons"] = JsonArray(server.data.list("coupons").map { if (it.text("Id") == "305") JsonObject(it + ("RemainingQty" to JsonPrimitive(0))) else it })
        // coupon -> (the button's text, enabled); null: no button.
        val expected = mapOf(
            301L to ("Collect" to true),
            302L to ("Exchange for 200 points" to true),
            303L to null,
            305L to ("All collected" to false),
            306L to ("Used" to false),
        )
        // Each coupon opens its own page in turn, all as member M0001.
        expected.forEach { (couponId, button) ->
            val page = page(couponId)
            assertTrue(AppStart.waitUntil { page.products() > 0 })
            if (button == null) {
                assertTrue("$couponId", !page.buttonShown())
            } else {
                // Text and enabled state are compared as one pair, with the coupon id as the
                // message so that a failure names the coupon.
                assertEquals("$couponId", button, page.button().text.toString() to page.button().isEnabled)
                assertTrue("$couponId", page.buttonShown())
            }
        }
    }

    @Test
    fun aGuestIsAskedToLogInAndAMemberCollectsTheCoupon() {
        // No cookie has been set yet, so this page loads as a guest.
        val guest = page(301)
        assertTrue(AppStart.waitUntil { guest.button().text == "Collect" })
        guest.button().performClick()
        // The guest's tap shows a dialog at once and writes no member coupon row for 301.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(null, server.data.find("memberCoupons", "CouponId", "301"))

        member()
        // A new page is opened so that it loads with the member cookie.
        val page = page(301)
        assertTrue(AppStart.waitUntil { page.button().text == "Collect" })
        page.button().performClick()
        // Collecting hides the button, as for a coupon already held, and the server then has a row
        // for 301 under M0001.
        assertTrue(AppStart.waitUntil { !page.buttonShown() })
        assertEquals("M0001", server.data.find("memberCoupons", "CouponId", "301")!!.text("MemberCode"))
    }
}

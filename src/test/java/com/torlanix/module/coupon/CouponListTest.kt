/*
 * Checks the member's coupon list and the point-exchange list against a stub server whose coupon
 * tables the tests rewrite before and during the run. The first test seeds one held coupon and an
 * unreadable tier table and checks which coupons are left out. It then changes the tier table
 * mid-test and collects two coupons, expecting each to leave the list and the stub's memberCoupons
 * table to record its holder. The second test goes from the coupon list to the point-exchange list
 * and back through its more row, telling the screens apart by the fragment class name in the
 * started intent.
 */
package com.torlanix.module.coupon

import android.webkit.CookieManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.base.api.ApiClients
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CouponListTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Only attached child views are returned, so these helpers see the rows currently laid out,
     * not the whole adapter.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }
    private fun RecyclerView.titles() = rows().map { it.findViewById<TextView>(R.id.coupon_list_item_title).text.toString() }

    @Test
    fun theListDropsCollectedAndGivenAwayCouponsAndCollectTakesOne() {
        // memberCoupons is replaced by a single row giving this member coupon 303.
        server.data["memberCoupons"] = JsonArray(listOf(JsonObject(mapOf("MemberCode" to JsonPrimitive("M0001"), "CouponId" to JsonPrimitive(303), "SlaveId" to JsonPrimitive(1)))))
        // A tier table that the server cannot read: the first tier request gets no answer, as on a network error.
        server.data["couponMemberTiers"] = JsonArray(listOf(JsonPrimitive("M0001")))
        val main = AppStart.launchMain()
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        // The module's reported list fragment name must match the constant, since the second test
        // identifies the list screen by that same string.
        assertEquals(CouponListFragmentName, ModuleProvider.getCouponModule().getCouponListFragmentName())
        CouponMainNavigator(main).getNavigator(CouponMainTabEnum.CouponList).navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.coupon_list_recycler)
        // 302 is of another type, 303 held, 306 given away; 304 is this install's first-download coupon, 305 for another tier.
        val shown = listOf("NT$100 off orders over NT$1,000", "Welcome gift: NT$30 off", "Gold members: NT$200 off")
        // The wait's result is not asserted; the next line checks the titles, so a mismatch fails
        // with both lists shown.
        AppStart.waitUntil { list.titles() == shown }
        assertEquals(shown, list.titles())
        // The gold coupon's collect button is off on this load, the one whose tier request got no
        // answer.
        assertFalse(list.rows()[2].findViewById<Button>(R.id.coupon_list_item_collect).isEnabled)
        // The tier is asked for again on the next load: a gold member (card 3) may then collect the gold coupon.
        server.data["couponMemberTiers"] = JsonArray(listOf(JsonObject(mapOf("MemberCode" to JsonPrimitive("M0001"), "MemberCardId" to JsonPrimitive(3)))))

        list.rows()[0].findViewById<Button>(R.id.coupon_list_item_collect).performClick()
        // Dropping the first title leaves the welcome gift and the gold coupon; the gold row, now
        // at index 1, is enabled because card 3 came back on the reload.
        assertTrue(AppStart.waitUntil { list.titles() == shown.drop(1) })
        assertTrue(list.rows()[1].findViewById<Button>(R.id.coupon_list_item_collect).isEnabled)
        assertEquals("M0001", server.data.list("memberCoupons").first { it.text("CouponId") == "301" }.text("MemberCode"))

        // The first download is collected for the install, and the list offers it no more.
        list.rows()[0].findViewById<Button>(R.id.coupon_list_item_collect).performClick()
        assertTrue(AppStart.waitUntil { list.titles() == shown.drop(2) })
        // Coupon 304 is held under a code starting with install- rather than under the member's
        // code.
        assertTrue(server.data.list("memberCoupons").first { it.text("CouponId") == "304" }.text("MemberCode")!!.startsWith("install-"))
    }

    @Test
    fun thePointExchangeListIsOpenedFromTheCouponListAndItsMoreRowLeadsBack() {
        val main = AppStart.launchMain()
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        CouponMainNavigator(main).getNavigator(CouponMainTabEnum.CouponList).navigate(main)
        val coupons = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The point-exchange button starts another RouteFragmentActivity, built here from the
        // intent recorded on the coupon screen.
        coupons.findViewById<Button>(R.id.coupon_list_point_exchange).performClick()
        val points = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(coupons).nextStartedActivity).setup().get()
        val list = points.findViewById<RecyclerView>(R.id.coupon_list_recycler)
        // Two rows: one exchangeable coupon and the more row after it.
        assertTrue(AppStart.waitUntil { list.childCount == 2 })
        val exchange = list.rows()[0].findViewById<Button>(R.id.coupon_list_item_collect)
        assertEquals("Exchange for 200 points", exchange.text.toString())

        list.rows()[1].findViewById<TextView>(R.id.my_coupon_more_button).performClick()
        val next = shadowOf(points).nextStartedActivity
        // The more row starts a RouteFragmentActivity whose EXTRA_FRAGMENT names the coupon list
        // fragment.
        assertEquals(CouponListFragmentName, next.getStringExtra(RouteFragmentActivity.EXTRA_FRAGMENT))
    }

    private companion object {
        const val CouponListFragmentName = "com.torlanix.module.coupon.uiv2.main.list.CouponListFragment"
    }
}

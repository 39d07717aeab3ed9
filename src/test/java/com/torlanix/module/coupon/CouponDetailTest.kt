/*
 * Opens the coupon detail screen for a logged-in member, by a NyRouteDestinations route or by a
 * link on the stub server's own site, and drives its action button through collecting, exchanging
 * points and refunding. The helper detail returns only after the screen has loaded, and the tests
 * then read the stub's data tables back to check what the button's requests changed.
 */
package com.torlanix.module.coupon

import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.TextView
import com.torlanix.AppStart
import com.torlanix.base.api.ApiClients
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CouponDetailTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    /** The member's detail of [couponId], opened by its route or its link on the shop's site, once its action shows [text]. */
    private fun detail(couponId: Long, text: String, byLink: Boolean): Button {
        val main = AppStart.launchMain()
        // The member cookie is in place before navigating, so the detail's first load already
        // carries it.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        if (byLink) {
            // A link on the shop's own host goes through the same classifier as app links and
            // leads to the same RouteFragmentActivity.
            NaviClassifierProvider.getClassifier()!!.parse("${server.baseUrl}/V2/ECoupon/Detail/$couponId")!!.navigate(main)
        } else {
            NyRouteDestinations.couponDetailRoute(couponId, 0, "test").navigate(main)
        }
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val action = page.findViewById<Button>(R.id.coupon_detail_action)
        // The helper waits for the expected text, and the progress view must be gone by then, so
        // every caller starts from a loaded screen.
        assertTrue(AppStart.waitUntil { action.text == text })
        assertEquals(View.GONE, page.findViewById<View>(R.id.progress).visibility)
        return action
    }

    /**
     * Reads member M0001's points straight from the stub's memberPoints table as text; the !!
     * fails the test if that row is missing.
     */
    private fun points() = server.data.find("memberPoints", "MemberCode", "M0001")!!.text("Points")

    @Test
    fun aMemberCollectsACouponAndItsDetailShowsItCollected() {
        val action = detail(301, "Collect", byLink = false)
        val status = action.rootView.findViewById<TextView>(R.id.coupon_detail_status)
        assertEquals("Open for collecting", status.text.toString())
        action.performClick()
        assertTrue(AppStart.waitUntil { action.text == "Collected" && !action.isEnabled })
        assertEquals("Collected", status.text.toString())
        // The collect wrote a memberCoupons row that links coupon 301 to the member.
        assertEquals("M0001", server.data.find("memberCoupons", "CouponId", "301")!!.text("MemberCode"))
    }

    @Test
    fun exchangingForPointsLowersTheMembersPointsAndARefundGivesThemBack() {
        val action = detail(302, "Exchange for 200 points", byLink = true)
        action.performClick()
        assertTrue(AppStart.waitUntil { action.text == "Refund my points" })
        // Points start at 500: the exchange costs 200 and leaves 300, and the refund restores 500,
        // while the button text switches between the two actions.
        assertEquals("300", points())
        action.performClick()
        assertTrue(AppStart.waitUntil { action.text == "Exchange for 200 points" })
        assertEquals("500", points())
    }
}

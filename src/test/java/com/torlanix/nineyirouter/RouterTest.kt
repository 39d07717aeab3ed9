/*
 * Checks the app's router against a stub shop server with the main activity launched. It covers
 * the link classifier turning URLs into routes, the login interceptor in front of a member screen,
 * and a path link that leaves out an optional argument. Each navigation is checked through the
 * intent recorded on the main activity's shadow. Where the fragment inside matters, the test also
 * builds the hosting activity.
 */
package com.torlanix.nineyirouter

import android.os.Bundle
import android.webkit.CookieManager
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.base.api.ApiClients
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.ContentRedirectUtils
import com.torlanix.base.router.args.ProductPageActivityArgs
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.notify.NotifyTab
import com.torlanix.notify.NotifyTabFragment
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.MemberZoneFragmentEntryV3Obj
import com.torlanix.stub.server.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private lateinit var server: ShopServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AppStart.server()
        main = AppStart.launchMain()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun productLinkOfTheShopsSiteOpensTheProductPageRouteWithItsId() {
        // A product URL on the stub server's site parses to a route, and navigating records the
        // start of the product page.
        NaviClassifierProvider.getClassifier()!!.parse("${server.baseUrl}/SalePage/Index/123")!!.navigate(main)
        val started = shadowOf(main).nextStartedActivity
        assertEquals("com.torlanix.product.ProductPageActivity", started.component!!.className)
        // The id from the path comes back through the page's argument bundle as 123.
        assertEquals(123, ProductPageActivityArgs.fromBundle(started.extras!!).salePageId)
        // a malformed id and another site's link are not the app's
        assertNull(NaviClassifierProvider.getClassifier()!!.parse("${server.baseUrl}/SalePage/Index/abc"))
        assertNull(NaviClassifierProvider.getClassifier()!!.parse("https://elsewhere.example/SalePage/Index/123"))
    }

    @Test
    fun loginInterceptorSendsAVisitorToLoginAndLetsTheMemberThrough() {
        // A visitor asking for the member zone is sent to login instead.
        ContentRedirectUtils.toRouteMeta(NyRouteDestinations, MemberZoneFragmentEntryV3Obj.key).navigate(main)
        val login = shadowOf(main).nextStartedActivity
        assertEquals("com.torlanix.module.login.LoginMainActivity", login.component!!.className)
        // The login intent carries the original route under the key afterfDestination. Reading it
        // uses getParcelable with only a key, which is deprecated on newer Android versions.
        @Suppress("DEPRECATION")
        val after = login.extras!!.getParcelable<RouteMeta>("afterfDestination")!!

        // With a member cookie set, navigating the saved route reaches the member zone.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-1")
        after.navigate(main)
        val host = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The host must hold the member zone fragment and nothing else.
        assertTrue(host.supportFragmentManager.fragments.single() is MemberZoneFragmentV3)
    }

    @Test
    fun pathLinkWithoutItsOptionalArgumentOpensItsScreenWithTheDefault() {
        // The notify link gives no tab, and the screen opens on the normal message tab.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/notify")!!.navigate(main)
        val host = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(NotifyTab.NormalMessage, (host.supportFragmentManager.fragments.single() as NotifyTabFragment).currentTab)
    }
}

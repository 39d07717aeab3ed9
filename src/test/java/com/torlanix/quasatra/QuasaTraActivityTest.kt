/*
 * Checks the DC page screen and the legacy DC web page screen, each opened by parsing a link and
 * building the started intent into its activity. The first test follows a link inside a DC page to
 * another DC page. It also checks that the screen's actions are removed from the DC app's event
 * center once the screen is destroyed. The second test checks the web page screen's URL and its
 * bottom bar, whose hiding is written back to the screen's own intent args.
 */
package com.torlanix.quasatra

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.torlanix.AppStart
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.LegacyDcWebArgs
import com.torlanix.base.router.args.QuasaTraActivityArgs
import com.torlanix.stub.server.ShopServer
import com.torlanix.web.nywebview.quasatra.LegacyDcWebView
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

/** The DC page screen, opened by its route from a link to a page of the shop's DC app. */
@RunWith(RobolectricTestRunner::class)
class QuasaTraActivityTest {
    /**
     * Created before each test with the DC app switched on and no announcements, and stopped after
     * it.
     */
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
        server.data["announcements"] = JsonArray(emptyList())
        server.data["dcApp"] = JsonObject(mapOf("isAvailable" to JsonPrimitive(true), "homePagePath" to JsonPrimitive("/")))
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun dcPageLinkOpensItsScreenWithThePageTitleAndItsLinksOpenTheirPages() {
        val main = AppStart.launchMain()
        // The home must be composed before the showcase link is parsed.
        assertTrue(AppStart.waitUntil(60_000) { "Welcome to the shop" in AppStart.composeTexts(main) })
        NaviClassifierProvider.getClassifier()!!.parse("https://shop.test/showcase")!!.navigate(main)
        val screen = Robolectric.buildActivity(QuasaTraActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val page = screen.get()
        // The page title "Showcase" and its link text must both be composed before the tap.
        assertTrue(AppStart.waitUntil(60_000) { AppStart.composeTexts(page).containsAll(listOf("Showcase", "Shop the sale")) })

        AppStart.clickText(page, "Shop the sale") // http://shop.test/sale: the DC app's sale page
        assertTrue(AppStart.waitUntil { shadowOf(page).peekNextStartedActivity() != null })
        val sale = shadowOf(page).nextStartedActivity
        assertEquals(QuasaTraActivity::class.java.name, sale.component?.className)
        // The next screen's args carry only the path of the linked page, "/sale", not the whole
        // URL.
        assertEquals("/sale", QuasaTraActivityArgs.fromBundle(sale.extras!!).viewModelArgs.routeUrl)

        // the DC app keeps none of the screen's actions (wallet, product cards) once it is destroyed
        val center = QuasaTraAppProvider.getQuasaTraApp().platformEventCenter
        // Snapshot of the actions registered while the screen is alive.
        val actions = center.registeredActions()
        screen.pause().stop().destroy()
        // After destroy, none of the snapshot's actions is still registered in the center.
        assertTrue(center.registeredActions().none { it in actions })
    }

    /**
     * Depth-first search for the first WebView in the tree, or null.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun dcWebLinkOpensTheWebPageScreenOnItsPageAndItsBottomBarDrops() {
        val main = AppStart.launchMain()
        // The dcweb route takes the page to open and whether the bottom bar starts shown.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/dcweb?openTarget=https://shop.test/sale&isBottomBarEnable=true")!!.navigate(main)
        val page = Robolectric.buildActivity(LegacyDcWebView::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(AppStart.waitUntil { webView(page.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == "https://shop.test/sale" })
        // The bottom bar is shown at first, so its "Wallet" text is composed.
        assertTrue("Wallet" in AppStart.composeTexts(page))

        AppStart.clickText(page, "Hide")
        assertTrue(AppStart.waitUntil { "Wallet" !in AppStart.composeTexts(page) })
        // Hiding the bar also sets isBottomBarEnable to false in the screen's own intent extras.
        assertEquals(false, LegacyDcWebArgs.fromBundle(page.intent.extras!!).getIsBottomBarEnable())
    }
}

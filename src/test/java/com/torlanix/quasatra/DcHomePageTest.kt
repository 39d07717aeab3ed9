/*
 * Checks the home page in Design Cloud mode against the stub shop server. Each test's server has
 * the DC app switched on with "/" as its home path, and no announcements. The tests start the app
 * through the main activity or the welcome screen and wait for the composed texts. They then tap
 * texts and check the results in started intents, wallet log lines, dialogs and the server's cart
 * data. dcHome() and confirmSkuDialog() chain into each other: the home is loaded first, then a
 * card's button is tapped and its SKU dialog confirmed.
 */
package com.torlanix.quasatra

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.WelcomePageActivity
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.module.shoppingcart.ui.payready.ShoppingCartPayFragment
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.settings.NySetting
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The home page in Design Cloud mode, from the launcher, with the DC app switched on in the server's data. */
@RunWith(RobolectricTestRunner::class)
class DcHomePageTest {
    /**
     * Created anew before each test so data edits do not carry over, and stopped after it.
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
    fun launcherReachesTheDcHomePageRenderedFromItsComponents() {
        val main = AppStart.launchMain()
        val texts = listOf("Welcome to the shop", "Sign in for member prices", "Oolong of the week", "Green Tea NT$120")
        // The DC home gets the larger wait argument before all four texts must be composed.
        assertTrue(AppStart.waitUntil(60_000) { AppStart.composeTexts(main).containsAll(texts) })

        AppStart.clickText(main, "My wallet") // publishes SHOW_WALLET: the wallet opens
        // The wallet logs under the "Wallet" tag; the opening comes from the membership card
        // element.
        assertTrue(AppStart.waitUntil { ShadowLog.getLogsForTag("Wallet").any { "from=MembershipCard" in it.msg } })
    }

    @Test
    fun tapOnAnElementWithAnHttpLinkOpensItsScreen() {
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil(60_000) { "Sign in for member prices" in AppStart.composeTexts(main) })
        AppStart.clickText(main, "Sign in for member prices")
        // The started intent can arrive after the click returns, so it is awaited before it is
        // taken.
        assertTrue(AppStart.waitUntil { shadowOf(main).peekNextStartedActivity() != null })
        assertEquals("com.torlanix.module.login.LoginMainActivity", shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun forcedWebViewShowsTheDcHomePathOnTheShopDomain() {
        // A forced-web-view entry with no app versions and only the path "/", the DC home path.
        val force = JsonObject(mapOf("appVersions" to JsonArray(emptyList()), "paths" to JsonArray(listOf(JsonPrimitive("/")))))
        server.data["remoteConfig"] = JsonObject(server.data["remoteConfig"] as JsonObject + ("dcForceWebViewList" to force))
        val main = AppStart.launchMain()
        // With the home path forced, the home shows a WebView loading the shop domain's root
        // instead of the composed page.
        assertTrue(AppStart.waitUntil { webView(main.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == "https://shop.test/" })
    }

    /**
     * Searches the view tree depth first in child order and returns the first WebView, or null
     * when none exists.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun dcServiceDownStopsTheLauncherWithItsCode() {
        // Marks the DC service as unavailable in the server's data, keeping its other fields.
        server.data["dc"] = JsonObject(server.data["dc"] as JsonObject + ("available" to JsonPrimitive(false)))
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java).setup().get()
        val status = welcome.findViewById<TextView>(R.id.welcome_status)
        assertTrue(AppStart.waitUntil { "DC-503" in status.text })
        // The welcome screen stays put: no next activity is started.
        assertTrue(shadowOf(welcome).peekNextStartedActivity() == null)
    }

    /**
     * Starts the app and waits until the DC home shows its product cards, so a test can tap them.
     */
    private fun dcHome(): MainActivity = AppStart.launchMain().also { main ->
        assertTrue(AppStart.waitUntil(60_000) { "Add backpack to cart" in AppStart.composeTexts(main) })
    }

    /** Taps the card's [button] and confirms the SKU dialog it opens (its first SKU in stock). */
    private fun confirmSkuDialog(main: MainActivity, button: String) {
        AppStart.clickText(main, button)
        // Looks up the fragment on each call, since it only exists after the click has been
        // handled.
        val sku = { main.supportFragmentManager.findFragmentByTag("TagSKU") as? DialogFragment }
        assertTrue(AppStart.waitUntil { sku()?.dialog?.isShowing == true })
        (sku()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun addToCartOnADcProductCardOpensTheSkuDialogAndRaisesTheServersCartCount() {
        val main = dcHome()
        confirmSkuDialog(main, "Add to cart")
        assertTrue(AppStart.waitUntil { ShoppingCartCountHelper.cartCount.value == 1 })
        val items = (server.data.list("carts").single()["Items"] as JsonArray).map { it.jsonObject }
        // The card's product is sale page 1001, added with its first in-stock SKU, 10011.
        assertEquals(listOf("1001" to "10011"), items.map { it.text("SalePageId") to it.text("SkuId") })
    }

    @Test
    fun aTapAfterASecondStartAddsOneItemAndOpensNothingOnTheFirstHome() {
        val first = dcHome()
        val main = dcHome() // the second start sets up a new DC app in place of the first one's
        confirmSkuDialog(main, "Add to cart")
        assertTrue(AppStart.waitUntil { ShoppingCartCountHelper.cartCount.value == 1 })
        // A single item shows the tap was handled once, by the second start's DC app only.
        assertEquals(1, (server.data.list("carts").single()["Items"] as JsonArray).size)
        // The first home gets no SKU dialog from the tap on the second home.
        assertEquals(null, first.supportFragmentManager.findFragmentByTag("TagSKU"))
    }

    @Test
    fun afterADcPageScreenClosedTheHomesWalletElementOpensTheWalletFromTheHome() {
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java).setup().get()
        // The welcome screen goes on to the home by a started intent, which is built into
        // MainActivity next.
        assertTrue(AppStart.waitUntil { shadowOf(welcome).peekNextStartedActivity() != null })
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()
        assertTrue(AppStart.waitUntil(60_000) { "My wallet" in AppStart.composeTexts(home.get()) })
        NaviClassifierProvider.getClassifier()!!.parse("https://shop.test/showcase")!!.navigate(home.get())
        home.pause()
        // The DC page screen is run through its whole life to destroy while the home is paused,
        // then the home resumes.
        Robolectric.buildActivity(QuasaTraActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().pause().stop().destroy()
        home.resume()

        AppStart.clickText(home.get(), "My wallet")
        val opened = { ShadowLog.getLogsForTag("Wallet") }
        assertTrue(AppStart.waitUntil { opened().isNotEmpty() })
        // Exactly one wallet log, and it names MainActivity, not the destroyed DC page screen.
        assertTrue(opened().single().msg.endsWith(" on MainActivity"))
    }

    @Test
    fun memberPricesShowTheExtensionsEditForAMemberOfItsCollection() {
        NySetting(null).setMemberCode("M0001") // in collection 101, the one of the home page's extension
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil(60_000) { "Member prices" in AppStart.composeTexts(main) })
        AppStart.clickText(main, "Member prices") // PARSE_EXTENSION: the service's script edits the page for the member
        assertTrue(AppStart.waitUntil { "Tea club price: Oolong NT$99" in AppStart.composeTexts(main) })
        // The extension's edit replaces the page, so the welcome text is gone.
        assertTrue("Welcome to the shop" !in AppStart.composeTexts(main))
    }

    @Test
    fun buyNowOnADcProductCardAddsAndOpensTheShoppingCart() {
        val main = dcHome()
        confirmSkuDialog(main, "Buy now")
        assertTrue(AppStart.waitUntil { shadowOf(main).peekNextStartedActivity() != null })
        val host = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Buy now leads to a route host whose only fragment is the shopping-cart pay screen.
        assertTrue(host.supportFragmentManager.fragments.single() is ShoppingCartPayFragment)
    }

    @Test
    fun decliningTheRestrictedProductConfirmAddsNothing() {
        val main = dcHome()
        AppStart.clickText(main, "Add backpack to cart")
        val confirm = { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertTrue(AppStart.waitUntil { confirm()?.isShowing == true })
        // The restricted product asks for confirmation first, with the restricted-product message.
        assertEquals(main.getString(R.string.restricted_product_confirm_message), confirm()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // The condition is never true, so this waits the whole 1_000 and gives a late add-to-cart
        // request time to reach the server.
        AppStart.waitUntil(1_000) { false }
        // Declining leaves the server with no carts.
        assertTrue(server.data.list("carts").isEmpty())
    }
}

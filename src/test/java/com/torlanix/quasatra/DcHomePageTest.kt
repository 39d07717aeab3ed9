package com.torlanix.quasatra

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.WelcomePageActivity
import com.torlanix.stub.server.ShopServer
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
import org.robolectric.shadows.ShadowLog

/** The home page in Design Cloud mode, from the launcher, with the DC app switched on in the server's data. */
@RunWith(RobolectricTestRunner::class)
class DcHomePageTest {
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
        assertTrue(AppStart.waitUntil(60_000) { AppStart.composeTexts(main).containsAll(texts) })

        AppStart.clickText(main, "My wallet") // publishes SHOW_WALLET: the wallet opens
        assertTrue(AppStart.waitUntil { ShadowLog.getLogsForTag("Wallet").any { "from=MembershipCard" in it.msg } })
    }

    @Test
    fun tapOnAnElementWithAnHttpLinkOpensItsScreen() {
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil(60_000) { "Sign in for member prices" in AppStart.composeTexts(main) })
        AppStart.clickText(main, "Sign in for member prices")
        assertTrue(AppStart.waitUntil { shadowOf(main).peekNextStartedActivity() != null })
        assertEquals("com.torlanix.module.login.LoginMainActivity", shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun forcedWebViewShowsTheDcHomePathOnTheShopDomain() {
        val force = JsonObject(mapOf("appVersions" to JsonArray(emptyList()), "paths" to JsonArray(listOf(JsonPrimitive("/")))))
        server.data["remoteConfig"] = JsonObject(server.data["remoteConfig"] as JsonObject + ("dcForceWebViewList" to force))
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil { webView(main.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == "https://shop.test/" })
    }

    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun dcServiceDownStopsTheLauncherWithItsCode() {
        server.data["dc"] = JsonObject(server.data["dc"] as JsonObject + ("available" to JsonPrimitive(false)))
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java).setup().get()
        val status = welcome.findViewById<TextView>(R.id.welcome_status)
        assertTrue(AppStart.waitUntil { "DC-503" in status.text })
        assertTrue(shadowOf(welcome).peekNextStartedActivity() == null)
    }
}

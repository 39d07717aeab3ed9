/*
 * Robolectric tests of the settings list, and of the in-app web pages that the popup ad and the
 * settings open, against the ShopServer from AppStart.server(). A member is signed in by setting
 * an auth cookie of the form member-<code> for the API base URL. Screens are reached by navigating
 * from the main activity and then building each started activity by hand. Web pages are checked by
 * fetching, over HTTP, the URL that the WebView loaded, sent with the same cookies, because
 * Robolectric's WebView renders nothing.
 */
package com.torlanix.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.popupad.PopupAd
import com.torlanix.stub.server.ShopServer
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.web.nywebview.quasatra.LegacyDcWebView
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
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
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    private fun rows(list: RecyclerView): List<TextView> {
        // Robolectric does no layout pass on its own, so the list is measured with unspecified
        // specs and laid out in a 1080×4000 box to create its child rows; rows that fall below
        // that height would not be returned.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.setting_item_title) }
    }

    @Test
    fun theListShowsItsItemsAndLogoutLogsOut() {
        val main = AppStart.launchMain()
        // The cookie is set before the settings open, so the list is expected to show the
        // signed-in rows: Log out and no Log in.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        ActivityNavUtils.toSettings(null).navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.settings_recyclerview)
        val titles = rows(list).map { it.text.toString() }
        assertEquals("Settings", page.title)
        assertTrue(titles.containsAll(listOf("Notifications", "Clear image cache", "My referee", "Version", "Log out", "Delete account")))
        assertFalse("Log in" in titles)

        // The click goes to the row view, which is the title's parent, as a tap on the row would.
        rows(list).first { it.text == "Log out" }.let { (it.parent as android.view.View).performClick() }
        assertFalse(LoginStatusHelper.isLogin())
        // rows() lays the list out again, so the rebound rows show Log in in place of Log out.
        val after = rows(list).map { it.text.toString() }
        assertTrue("Log in" in after && "Log out" !in after)
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when there
     * is none.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /** The page that the app's web page screen opened from [from] loads, as the server answers it with the app's cookies. */
    private fun webPageOpenedFrom(from: Activity): String {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(LegacyDcWebView::class.java.name, next.component?.className)
        val page = Robolectric.buildActivity(LegacyDcWebView::class.java, next).setup().get()
        var url: String? = null
        // Polls until the shadow WebView has recorded a loaded URL; the also block copies it into
        // url, because the lambda itself can only return the condition.
        assertTrue(AppStart.waitUntil { webView(page.window.decorView)?.let { shadowOf(it).lastLoadedUrl }.also { url = it } != null })
        // The page is fetched with the CookieManager's cookies for that URL, so the server answers
        // as it would answer the signed-in member inside the app.
        return URL(url).openConnection().apply { setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url)) }
            .getInputStream().use { it.readBytes().decodeToString() }
    }

    @Test
    fun thePopupAdsShopPageAndDeleteAccountOpenInTheAppWithTheMembersLogin() {
        // The announcements are emptied and only the first popup ad is kept, its LinkUrl pointed
        // at the server's size-guide page; the map addition replaces LinkUrl in a copy of the ad.
        server.data["announcements"] = JsonArray(emptyList())
        val ad = server.data.list("popupAds").first()
        server.data["popupAds"] = JsonArray(listOf(JsonObject(ad + ("LinkUrl" to JsonPrimitive(server.baseUrl + "/V2/Page/size-guide")))))
        val main = AppStart.launchMain()
        // The cookie is set after launch but before the ad is tapped, and the web page fetch sends
        // it; that is why the page must read Signed in as M0001.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        assertTrue(AppStart.waitUntil { main.supportFragmentManager.fragments.any { it is PopupAd } })
        main.supportFragmentManager.fragments.first { it is PopupAd }.requireView().findViewById<View>(R.id.ad_image).performClick()
        assertTrue(webPageOpenedFrom(main).let { "Size guide" in it && "Signed in as M0001" in it })

        ActivityNavUtils.toSettings(null).navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        rows(page.findViewById(R.id.settings_recyclerview)).first { it.text == "Delete account" }.let { (it.parent as View).performClick() }
        assertTrue(webPageOpenedFrom(page).let { "Delete account" in it && "Signed in as M0001" in it })
    }
}

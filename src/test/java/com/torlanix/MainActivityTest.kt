package com.torlanix

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import androidx.fragment.app.FragmentContainerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.torlanix.base.api.ApiClients
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.popupad.PopupAd
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.MainTabPageFragment
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.stub.server.ShopServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        // A new server per test means data changes made by one test do not carry into the next.
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns null when no alert was ever shown or when the latest one has been dismissed, so
     * waiting on it being non-null waits for a dialog that is currently showing.
     */
    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun launcherReachesTheShopHomeWithTheServersTabs() {
        server.data["announcements"] = JsonArray(emptyList())
        val main = AppStart.launchMain()
        // The default data's init info reports the app as unavailable, and the shop home still
        // loads.
        assertTrue(QuasaTraAppProvider.getInitInfo()?.isAvailable == false)
        assertTrue(main.intent.getBooleanExtra("com.torlanix.welcomepageactivity.from.welcomepage", false))
        assertTrue(main.supportActionBar != null && main.findViewById<Toolbar>(R.id.activity_main_toolbar) != null)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)
        val tabs = main.findViewById<TabLayout>(R.id.shop_main_tabs)
        // The tabs come from a server call answered on another thread, so the test keeps running
        // the main looper until all four have arrived.
        assertTrue(AppStart.waitUntil { tabs.tabCount == 4 })
        assertEquals(listOf("New arrivals", "Weekly top", "Stories", "Kitchen"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun aMembersHomeShowsTheMemberCardWhoseTapOpensTheStoredValueOfTheShopsStore() {
        // the shop's force-logout order would log the member out as the app starts
        server.data["forceLogouts"] = JsonArray(emptyList())
        // The auth cookie and the stored member code together make the app start as a logged-in
        // member with code M0001, which the card text below echoes.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        NySetting(null).setMemberCode("M0001")
        val main = AppStart.launchMain()
        val card = main.findViewById<FragmentContainerView>(R.id.shop_main_member_card).getChildAt(0)
        assertTrue(AppStart.waitUntil { card.visibility == View.VISIBLE })
        assertEquals("Member card: M0001", card.findViewById<TextView>(R.id.cms_member_card_code).text.toString())
        card.performClick()
        // The tap's effect is checked through the "Wallet" log tag, which must record the shop and
        // the source of the tap.
        assertTrue(ShadowLog.getLogsForTag("Wallet").any { "shop=TNX01 from=MembershipCard" in it.msg })
    }

    @Test
    fun popupQueueShowsTheAnnouncementThenThePopupAd() {
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil { latestAlert() != null })
        val announcement = latestAlert()!!
        assertEquals("Free shipping this week on orders over NT$1,000.", message(announcement))
        // While the announcement is showing, the popup ad is held back; it appears only once the
        // announcement is dismissed, as checked below.
        assertTrue(main.supportFragmentManager.fragments.none { it is PopupAd })

        announcement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.waitUntil { main.supportFragmentManager.fragments.any { it is PopupAd } })
        val prefs = PopupAdPrefs.getInstance(main)
        assertEquals("AD-SPRING", prefs.getLastAdCode())
        // Showing the ad records its code and counts down its remaining showings, here to one.
        assertEquals(1, prefs.getRemainingTimes())
    }

    @Test
    fun disabledShopShowsTheAppDisabledDialog() {
        val shop = server.data.list("shops").first()
        // Replaces the shop list with a single copy of the first shop that has IsEnable set to
        // false; any other shops are dropped.
        server.data["shops"] = JsonArray(listOf(JsonObject(shop + ("IsEnable" to JsonPrimitive(false)))))
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil { latestAlert() != null })
        assertEquals(main.getString(R.string.app_disabled_message), message(latestAlert()!!))
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.waitUntil { main.isFinishing })
    }

    @Test
    fun backReturnsToTheShopHomeThenAsksBeforeLeaving() {
        server.data["announcements"] = JsonArray(emptyList())
        server.data["popupAds"] = JsonArray(emptyList())
        val main = AppStart.launchMain()
        val fm = main.supportFragmentManager
        AppStart.waitUntil { main.findViewById<TabLayout>(R.id.shop_main_tabs).tabCount > 0 }
        // Added to the back stack, so the first back press below only pops this transaction.
        fm.beginTransaction().replace(R.id.content_frame, MainTabPageFragment.newInstance(2))
            .addToBackStack(null).commit()
        fm.executePendingTransactions()

        main.onBackPressedDispatcher.onBackPressed() // pops the back stack
        fm.executePendingTransactions()
        assertTrue(fm.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)

        // This time there is no back-stack entry, so the next back press is handled by the
        // activity itself, which returns to the shop home instead of asking to exit.
        fm.beginTransaction().replace(R.id.content_frame, MainTabPageFragment.newInstance(2)).commitNow()
        main.onBackPressedDispatcher.onBackPressed() // not a root page: back to the shop home
        fm.executePendingTransactions()
        assertTrue(fm.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)
        assertNull(latestAlert())

        main.onBackPressedDispatcher.onBackPressed() // on the shop home: the exit confirmation
        val confirm = latestAlert()!!
        assertEquals(main.getString(R.string.exit_confirm_message), message(confirm))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.waitUntil { main.isFinishing })
    }

    @Test
    fun widgetActionAndLinkOfTheLaunchingIntentReachTheHomePage() {
        server.data["announcements"] = JsonArray(emptyList())
        server.data["popupAds"] = JsonArray(emptyList())
        val launch = Intent(ApplicationProvider.getApplicationContext(), WelcomePageActivity::class.java)
            .setData(Uri.parse("torlanix://shop/v2/login"))
            .putExtra("com.torlanix.welcomepageactivity.widget.action", "ShowMemberBarcode")
        val main = AppStart.launchMain(launch)
        // The login link in the intent's data starts the login screen, and the widget action still
        // shows the member barcode dialog on top of the home page.
        assertEquals("com.torlanix.module.login.LoginMainActivity", shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(AppStart.waitUntil { latestAlert() != null })
        assertEquals(main.getString(R.string.member_barcode_title), shadowOf(latestAlert()!!).title.toString())
    }

    @Test
    fun theWidgetsInvoiceCarrierAsksForOneThenShowsTheSavedOne() {
        // Kept so that the ads can be restored once the first launch's dialog is cancelled.
        val ads = server.data["popupAds"]!!
        server.data["announcements"] = JsonArray(emptyList())
        server.data["popupAds"] = JsonArray(emptyList())
        NySetting(null).setMemberCode("M0001")
        val launch = Intent(ApplicationProvider.getApplicationContext(), WelcomePageActivity::class.java)
            .putExtra("com.torlanix.welcomepageactivity.widget.action", "SetInvoiceCarrier")
        val cancelled = AppStart.launchMain(launch)
        assertTrue(AppStart.waitUntil { latestAlert() != null })
        latestAlert()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // the start-up queue goes on: a later resume shows the shop's popup ad
        server.data["popupAds"] = ads
        // Pausing and resuming the same activity lets the start-up queue continue after the
        // cancelled carrier dialog, which is where the restored popup ad must appear.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(cancelled); callActivityOnResume(cancelled) }
        assertTrue(AppStart.waitUntil { cancelled.supportFragmentManager.fragments.any { it is PopupAd } })

        server.data["popupAds"] = JsonArray(emptyList())
        val main = AppStart.launchMain(launch)
        assertTrue(AppStart.waitUntil { latestAlert() != null })
        assertEquals(main.getString(R.string.e_invoice_carrier_title), shadowOf(latestAlert()!!).title.toString())
        latestAlert()!!.findViewById<EditText>(R.id.e_invoice_carrier_input).setText("/bar7tea")
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // latestAlert is read again before each click, so this second click goes to whichever
        // alert is showing after the first click.
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        AppStart.launchMain(launch)
        assertTrue(AppStart.waitUntil { latestAlert() != null })
        assertEquals(main.getString(R.string.invoice_carrier_title), shadowOf(latestAlert()!!).title.toString())
        // The carrier was typed in lower case and is shown in upper case.
        assertEquals("/BAR7TEA", (shadowOf(latestAlert()!!).view as TextView).text.toString())
    }
}

/*
 * Drives the side bar against a stub shop server. setUp clears the side bar's kept expansion,
 * launches the main activity and taps the toolbar's Menu button to capture the intent that opens
 * the side bar. openSideBar builds the side bar from that intent, and rows() lays out its list so
 * that the rows exist as child views to read and click. Tests click rows by title and build each
 * screen from the intent the click recorded. Member state comes from the auth cookie and the
 * member settings set before or during a test.
 */
package com.torlanix.navigationpage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.module.login.VerifyPhoneOnlyActivity
import com.torlanix.module.login.checksum.LoginChecksumFragment
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.newsidebar.SidebarStatus
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NavigationPageFragmentTest {
    private lateinit var server: ShopServer
    /**
     * The side bar's start intent, captured in setUp and reused for every side bar a test opens.
     */
    private lateinit var sideBarIntent: Intent

    @Before
    fun setUp() {
        // the side bar keeps its expansion for the app's lifetime, which this JVM shares between tests
        SidebarStatus.setExpandedPositions(emptyList())
        server = AppStart.server()
        val main = AppStart.launchMain()
        val toolbar = main.findViewById<Toolbar>(R.id.activity_main_toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it.contentDescription == "Menu" }.performClick()
        sideBarIntent = shadowOf(main).nextStartedActivity
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The side bar with its rows in before its first resume, as on a quick network: a resume before them loads
     * the rows again (no barcode row yet), and that later answer folds up a row that a test has unfolded.
     */
    private fun openSideBar(): ActivityController<NavigationPageActivity> {
        val side = Robolectric.buildActivity(NavigationPageActivity::class.java, sideBarIntent).create().start()
        assertTrue(AppStart.waitUntil { side.get().findViewById<RecyclerView>(R.id.sidebar_recycler_view).adapter!!.itemCount > 0 })
        return side.postCreate(null).resume().visible()
    }

    private fun rows(activity: Activity): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.sidebar_recycler_view)
        // Measured with unspecified specs and laid out 1080 wide by 8000 tall, so the list creates
        // child views for the rows a test reads. Rows beyond that height would not be children.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        // Every child must be a TextView, or the cast throws.
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Clicks the first row whose text starts with the title.
     */
    private fun click(activity: Activity, title: String) = rows(activity).first { it.text.startsWith(title) }.performClick()

    @Test
    fun theToolbarOpensTheSideBarAndARowOpensItsScreen() {
        val side = openSideBar().get()
        // the host's loading indicator is not left over the loaded rows
        val content = side.findViewById<ViewGroup>(android.R.id.content)
        // Only direct children of the content view are checked.
        assertTrue((0 until content.childCount).map(content::getChildAt).none { it is ProgressBar && it.visibility == View.VISIBLE })
        // More unfolds its group, so that Our stores becomes a row.
        click(side, "More")
        click(side, "Our stores")
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(side).nextStartedActivity).setup().get()
        val stores = page.findViewById<ListView>(R.id.sidebar_screen_list)
        // The store list fills once the server answers, with three stores.
        assertTrue(AppStart.waitUntil { stores.adapter?.count == 3 })
        assertEquals("Our stores", page.title)
        assertTrue(stores.adapter.getItem(0).toString().startsWith("Taipei Main Store"))
    }

    @Test
    fun expansionIsKeptForTheNextVisitAndTheWalletRowOpensStoredValue() {
        val first = openSideBar()
        click(first.get(), "More")
        // The first side bar is left through pause and stop. The second is a new activity from the
        // same intent.
        first.pause().stop()

        val again = openSideBar().get()
        // Our stores is present without clicking More, so the unfolding was kept.
        assertTrue(rows(again).any { it.text == "Our stores" })
        click(again, "Stored value")
        // The stored value row is checked through the entry it logs under the Wallet tag, which
        // carries the shop code.
        assertTrue(ShadowLog.getLogsForTag("Wallet").any { "shop=TNX01" in it.msg })
    }

    @Test
    fun aVisitorsRefereeRowAsksForLoginThenTheSideBarReloadsWithMemberRows() {
        val side = openSideBar().get()
        // A visitor has no Reward points row.
        assertFalse(rows(side).any { it.text == "Reward points" })
        click(side, "My referee")
        // The referee row starts login for a result, so the result can later be handed back to the
        // side bar.
        val login = shadowOf(side).nextStartedActivityForResult
        assertEquals("com.torlanix.module.login.LoginMainActivity", login.intent.component!!.className)

        // The user becomes member M0001 by cookie and settings before the login result is
        // returned.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        NySetting(side).setMemberCode("M0001")
        // RESULT_OK for the login request makes the side bar load its rows again, now including
        // Reward points.
        shadowOf(side).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertTrue(AppStart.waitUntil { rows(side).any { it.text == "Reward points" } })
    }

    /**
     * Clicks the row and builds the screen it recorded as started.
     */
    private fun openFromSideBar(side: Activity, title: String): RouteFragmentActivity {
        click(side, title)
        return Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(side).nextStartedActivity).setup().get()
    }

    /** The page a web-page screen of [page] shows, as the shop's server answers it. */
    private fun webPage(page: RouteFragmentActivity): String =
        URL(shadowOf(page.supportFragmentManager.fragments.single().view as WebView).lastLoadedUrl).readText()

    @Test
    fun theModuleRowsAndTheStoreCouponRowOpenTheirScreensWithTheServersContent() {
        // Member M0001 by cookie alone.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        val side = openSideBar().get()
        click(side, "More")
        val promotions = openFromSideBar(side, "Promotions").findViewById<ListView>(R.id.sidebar_screen_list)
        assertTrue(AppStart.waitUntil { promotions.adapter?.count == 3 })
        // The first of the three promotion titles.
        assertEquals("Buy 2 shirts, NT$200 off", promotions.adapter.getItem(0))
        // The two web screens must show text from the server's pages.
        assertTrue("Members collect points" in webPage(openFromSideBar(side, "Member benefits")))
        assertTrue("Five summer outfits" in webPage(openFromSideBar(side, "Style lookbook")))

        val coupons = openFromSideBar(side, "Store coupons").findViewById<RecyclerView>(R.id.coupon_list_recycler)
        // The store coupon list holds a single coupon.
        assertTrue(AppStart.waitUntil { coupons.childCount == 1 })
        assertEquals("NT$100 off at our stores", coupons.getChildAt(0).findViewById<TextView>(R.id.coupon_list_item_title).text)
    }

    @Test
    fun theMemberBarcodeRowSendsAMemberWithoutAVerifiedPhoneToVerifyItThenShowsTheBarcode() {
        // Member M0002 is set by cookie and settings, with no phone marked as verified.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0002")
        NySetting(null).setMemberCode("M0002")
        val side = openSideBar().get()
        click(side, "Member barcode")
        // The barcode row opens phone verification instead of the barcode.
        val verify = Robolectric.buildActivity(VerifyPhoneOnlyActivity::class.java, shadowOf(side).nextStartedActivity).setup().get()
        // The phone form and the code the server issued are filled in as in a login.
        verify.findViewById<EditText>(R.id.login_country_code).setText("886")
        verify.findViewById<EditText>(R.id.login_phone_number).setText("955555555")
        verify.findViewById<Button>(R.id.login_send_code).performClick()
        assertTrue(AppStart.waitUntil { verify.supportFragmentManager.fragments.any { it is LoginChecksumFragment && it.view != null } })
        val screen = verify.supportFragmentManager.fragments.filterIsInstance<LoginChecksumFragment>().single().requireView()
        ((screen.findViewById<View>(R.id.id_et_checksum) as ViewGroup).getChildAt(0) as EditText)
            .setText(server.data.find("loginSmsCodes", "Phone", "955555555")!!.text("Code"))
        screen.findViewById<View>(R.id.id_btn_next).performClick()
        assertTrue(AppStart.waitUntil { verify.isFinishing })
        // Verifying links the phone to M0002 on the server.
        assertEquals("M0002", server.data.find("loginPhones", "Phone", "955555555")!!.text("MemberCode"))

        // Clicked again, the row shows a dialog whose view is the member code text.
        click(side, "Member barcode")
        assertEquals("M0002", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view.let { (it as TextView).text })
    }

    @Test
    fun theMemberZoneRowAsksAVisitorToLogInThenShowsTheMembersCodeAndPointsWhoseEntriesOpenTheirScreens() {
        val side = openSideBar().get()
        click(side, "Member zone")
        // The login start is read from the application's record of started activities, not the
        // side bar's.
        assertEquals("com.torlanix.module.login.LoginMainActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        NySetting(side).setMemberCode("M0001")
        // Marks M0001 as phone verified, then waits until the config enables stored value before
        // opening the zone.
        NySetting(side).setPhoneVerifiedMember("M0001")
        assertTrue(AppStart.waitUntil { NyConfigV2.isStoredValueEnabled() })
        val zone = openFromSideBar(side, "Member zone")
        val points = zone.findViewById<TextView>(R.id.member_zone_points)
        val wallet = zone.findViewById<TextView>(R.id.member_zone_wallet)
        // Points and wallet fill after the server answers, with 85 points.
        assertTrue(AppStart.waitUntil { points.text.toString() == "Reward points: 85" && wallet.visibility == View.VISIBLE })
        // Tapping the member code shows the same code in a dialog.
        zone.findViewById<TextView>(R.id.member_zone_code).apply { assertEquals("Member code: M0001", text.toString()) }.performClick()
        assertEquals("M0001", (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as TextView).text.toString())
        wallet.performClick()
        // The wallet entry logs the shop code and MembershipCard as its source.
        assertTrue(ShadowLog.getLogsForTag("Wallet").any { "shop=TNX01 from=MembershipCard" in it.msg })
        points.performClick()
        // The points entry opens a screen titled Reward points.
        assertEquals("Reward points", Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(zone).nextStartedActivity).setup().get().title)
    }
}

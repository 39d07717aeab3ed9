package com.torlanix.navigationpage

import android.app.Activity
import android.content.Intent
import android.webkit.CookieManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.newsidebar.SidebarStatus
import com.torlanix.stub.server.ShopServer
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NavigationPageFragmentTest {
    private lateinit var server: ShopServer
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

    private fun openSideBar(): ActivityController<NavigationPageActivity> =
        Robolectric.buildActivity(NavigationPageActivity::class.java, sideBarIntent).setup().also { side ->
            assertTrue(AppStart.waitUntil { rows(side.get()).isNotEmpty() })
        }

    private fun rows(activity: Activity): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.sidebar_recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun click(activity: Activity, title: String) = rows(activity).first { it.text.startsWith(title) }.performClick()

    @Test
    fun theToolbarOpensTheSideBarAndARowOpensItsScreen() {
        val side = openSideBar().get()
        click(side, "More")
        click(side, "Our stores")
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(side).nextStartedActivity).setup().get()
        val stores = page.findViewById<ListView>(R.id.sidebar_screen_list)
        assertTrue(AppStart.waitUntil { stores.adapter?.count == 3 })
        assertEquals("Our stores", page.title)
        assertTrue(stores.adapter.getItem(0).toString().startsWith("Taipei Main Store"))
    }

    @Test
    fun expansionIsKeptForTheNextVisitAndTheWalletRowOpensStoredValue() {
        val first = openSideBar()
        click(first.get(), "More")
        first.pause().stop()

        val again = openSideBar().get()
        assertTrue(rows(again).any { it.text == "Our stores" })
        click(again, "Stored value")
        assertTrue(ShadowLog.getLogsForTag("Wallet").any { "shop=TNX01" in it.msg })
    }

    @Test
    fun aVisitorsRefereeRowAsksForLoginThenTheSideBarReloadsWithMemberRows() {
        val side = openSideBar().get()
        assertFalse(rows(side).any { it.text == "Reward points" })
        click(side, "My referee")
        val login = shadowOf(side).nextStartedActivityForResult
        assertEquals("com.torlanix.module.login.LoginMainActivity", login.intent.component!!.className)

        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        NySetting(side).setMemberCode("M0001")
        shadowOf(side).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertTrue(AppStart.waitUntil { rows(side).any { it.text == "Reward points" } })
    }
}

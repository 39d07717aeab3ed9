package com.torlanix.settings

import android.webkit.CookieManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
import com.torlanix.utils.ActivityNavUtils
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
class SettingsFragmentTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    private fun rows(list: RecyclerView): List<TextView> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.setting_item_title) }
    }

    @Test
    fun theListShowsItsItemsAndLogoutLogsOut() {
        val main = AppStart.launchMain()
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        ActivityNavUtils.toSettings(null).navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.settings_recyclerview)
        val titles = rows(list).map { it.text.toString() }
        assertEquals("Settings", page.title)
        assertTrue(titles.containsAll(listOf("Notifications", "Clear image cache", "My referee", "Version", "Log out", "Delete account")))
        assertFalse("Log in" in titles)

        rows(list).first { it.text == "Log out" }.let { (it.parent as android.view.View).performClick() }
        assertFalse(LoginStatusHelper.isLogin())
        val after = rows(list).map { it.text.toString() }
        assertTrue("Log in" in after && "Log out" !in after)
    }
}

/*
 * A Robolectric test of the currency switch screen, opened from the main activity against the
 * ShopServer from AppStart.server(). It checks that TWD is the first option and is pre-checked,
 * then picks USD by its tag. It then checks the three effects of the pick: the currency cookie for
 * the API base URL, the side bar's reset flag, and a restart of MainActivity that clears the task.
 */
package com.torlanix.switchCurrency

import android.content.Intent
import android.webkit.CookieManager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.stub.server.ShopServer
import com.torlanix.utils.ActivityNavUtils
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
class SwitchCurrencyFragmentTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun pickingAnotherCurrencySetsTheCookieAndReloadsTheHome() {
        val main = AppStart.launchMain()
        ActivityNavUtils.toSwitchCurrency(null).navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val group = page.findViewById<RadioGroup>(R.id.switch_currency_radio_group)
        val options = (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
        assertTrue(options.first().isChecked && options.first().text.startsWith("TWD "))

        // Options are found by tag, the currency code, because their text carries more than the
        // code, as the TWD prefix check shows.
        options.first { it.tag == "USD" }.performClick()
        assertTrue(CookieManager.getInstance().getCookie(ApiClients.baseUrl()).contains("currency=USD"))
        assertTrue(ResettableSidebarStatus.getInstance().isResetNeeded())
        val home = shadowOf(page).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the restarted home replaces the whole back
        // stack.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}

/*
 * Checks the notification screen against the stub shop server, and the pairing of the two
 * message-target enums by position. The UI test opens the notification tabs through their route
 * and builds the started intent into a real activity. It forces layout so the pager's lists bind
 * their rows. It then drives the action bar's device-info and mark-all-read controls, switches tab
 * and taps a row. The server is created before each test and stopped after it.
 */
package com.torlanix.notify

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.enumator.GcmNotifyMessageTargetType
import com.torlanix.base.enumator.NotifyMessageTargetType
import com.torlanix.base.router.args.ProductPageActivityArgs
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.nineyirouter.RouteFragmentActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotifyTabFragmentTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun eachTargetTypeMapsToThePushCodeOfItsOwnName() {
        // The two enums are paired by ordinal, so each NotifyMessageTargetType entry must sit at
        // the same position as the GcmNotifyMessageTargetType entry of the same name; adding an
        // entry to only one breaks the check.
        NotifyMessageTargetType.entries.forEach { assertEquals(it.name, GcmNotifyMessageTargetType.entries[it.ordinal].name) }
        // The push code's toString differs from its name: SalePage's counterpart prints as
        // "salepage".
        assertEquals("salepage", GcmNotifyMessageTargetType.entries[NotifyMessageTargetType.SalePage.ordinal].toString())
    }

    @Test
    fun theTabsListTheServersMessagesAndATapOpensItsTarget() {
        val main = AppStart.launchMain()
        ActivityNavUtils.toNotifyTab(NotifyTab.MemberMessage).navigate(main)
        // The route only records a started intent on the main activity; building that intent into
        // RouteFragmentActivity gives a screen the test can drive.
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val tabs = page.findViewById<SlidingTabLayout>(R.id.notify_tabs)
        val pager = page.findViewById<ViewPager>(R.id.notify_viewpager)
        // each page's list (the pager keeps its pages' views in no set order) with its rows' titles
        fun lists(): Map<List<String>, RecyclerView> {
            // Without a measure and layout pass the pager and its RecyclerViews have no laid-out
            // children, so no row titles could be read.
            page.window.decorView.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
            // Keys each page's list by its rows' titles in order; if two lists showed the same
            // titles, only the last one would be kept.
            return (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<RecyclerView>(R.id.notify_recyclerview) }.associateBy { list ->
                list.measure(0, 0)
                // Each list needs its own layout pass before childCount counts its bound rows.
                list.layout(0, 0, 1080, 1920)
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.notify_item_title).text.toString() }
            }
        }
        assertTrue(AppStart.waitUntil { tabs.getTabCount() == 3 })
        assertEquals(listOf("Messages", "For you", "Store announcement"), (0 until 3).map { (tabs.getTabView(it) as TextView).text.toString() })
        // Index 1 is "For you", the tab requested by NotifyTab.MemberMessage.
        assertEquals(1, pager.currentItem)
        // "in" on the map checks its keys, so one list must show exactly these two titles in this
        // order.
        assertTrue(AppStart.waitUntil { listOf("Your order has shipped", "A story for you") in lists() })

        // the hidden spot's long press shows the device info; "mark all read" asks first, then confirms
        val bar = page.supportActionBar!!.customView
        bar.findViewById<View>(R.id.device_info_view).performLongClick()
        assertTrue(shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.startsWith("Shop Id: 1"))
        bar.findViewById<View>(R.id.mark_all_read_view).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast is only shown once the main looper runs the work queued by the confirm button.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("All messages are marked as read.", ShadowToast.getTextOfLatestToast())

        tabs.getChildAt(0).performClick()
        val shops = listOf("Spring sale starts today", "New arrivals in Clothing", "Our spring lookbook")
        assertTrue(AppStart.waitUntil { pager.currentItem == 0 && shops in lists() })
        lists().getValue(shops).getChildAt(0).performClick()
        val started = shadowOf(page).nextStartedActivity
        assertEquals("com.torlanix.product.ProductPageActivity", started.component!!.className)
        // The first row of the shop list targets sale page 101, so the product page opens with
        // that id in its args.
        assertEquals(101, ProductPageActivityArgs.fromBundle(started.extras!!).salePageId)
    }
}

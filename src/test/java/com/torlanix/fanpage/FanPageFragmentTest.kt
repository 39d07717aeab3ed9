/*
 * Opens the fan page from the main activity against a stub shop server and checks that its post
 * list shows only the page's own posts. It then taps the picture of a post and follows the
 * large-picture screen's page counter as its pager moves.
 */
package com.torlanix.fanpage

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torlanix.AppStart
import com.torlanix.R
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

@RunWith(RobolectricTestRunner::class)
class FanPageFragmentTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theFanPageListsThePagesPostsAndOpensAPostsPhotos() {
        val main = AppStart.launchMain()
        ActivityNavUtils.toFanPage(null).navigate(main)
        // The intent that navigate recorded on the main activity's shadow is built into the route
        // activity here.
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.fanpage_recyclerview)
        // The list is measured and laid out by hand in a 1080 by 6000 area before each read, so
        // that all three rows are attached; only attached children are read.
        fun messages(): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 6000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.fanpage_item_message).text.toString() }
        }
        // the visitor's post (no status type) is not the page's
        assertTrue(AppStart.waitUntil { messages().size == 3 })
        assertEquals("How our linen is woven.", messages()[1])
        assertEquals("Fan page", page.title)

        // Tapping the first post's picture starts the photo activity, built from the intent
        // recorded on the page's shadow.
        list.getChildAt(0).findViewById<android.view.View>(R.id.fanpage_item_picture).performClick()
        val photos = Robolectric.buildActivity(FanPageLargePicActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val label = photos.findViewById<TextView>(R.id.PageText)
        // The counter reads position over total: 1/3 at the start, and 3/3 once the pager is set
        // to index 2.
        assertTrue(AppStart.waitUntil { label.text.toString() == "1/3" })
        photos.findViewById<ViewPager>(R.id.product_salepage_large_picture_pager).currentItem = 2
        assertEquals("3/3", label.text.toString())
    }
}

/*
 * Checks that the popup ad counts down, that a tap on its image opens its link, and that it counts
 * down again when shown a second time. The server's data is edited before the main activity starts
 * so the popup comes up with a 3-second countdown. The paused main looper's clock is advanced by
 * hand to make the countdown tick once.
 */
package com.torlanix.popupad

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.torlanix.AppStart
import com.torlanix.R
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopupAdTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun popupAdCountsDownAndATapOpensItsLink() {
        // Empties the announcements in the server's data before the app starts, so the popup ad is
        // the one being checked.
        server.data["announcements"] = JsonArray(emptyList())
        val ad = server.data.list("popupAds").first()
        // JsonObject is a map, so "+" gives a copy of the first ad with CountDownSeconds set to 3
        // (replaced if already present); it becomes the only popup ad.
        server.data["popupAds"] = JsonArray(listOf(JsonObject(ad + ("CountDownSeconds" to JsonPrimitive(3)))))
        val main = AppStart.launchMain()
        assertTrue(AppStart.waitUntil { main.supportFragmentManager.fragments.any { it is PopupAd } })
        val popup = main.supportFragmentManager.fragments.first { it is PopupAd } as PopupAd
        val root = popup.requireView()
        val timer = root.findViewById<TextView>(R.id.count_down_timer_text)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.count_down_layout).visibility)
        assertEquals("3", timer.text.toString())
        // Advancing the looper clock by one second runs one tick, so the timer goes from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("2", timer.text.toString())

        root.findViewById<View>(R.id.ad_image).performClick()
        assertEquals("com.torlanix.module.login.LoginMainActivity", shadowOf(main).nextStartedActivity.component?.className)
        // After the tap the popup fragment is removed from the activity.
        assertTrue(AppStart.waitUntil { !popup.isAdded })

        // its second showing, on a later resume, counts down from the start again
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        assertTrue(AppStart.waitUntil { main.supportFragmentManager.fragments.any { it is PopupAd } })
        val again = (main.supportFragmentManager.fragments.first { it is PopupAd } as PopupAd).requireView()
        // The new popup starts again from 3, not from the 2 the first one had reached.
        assertEquals("3", again.findViewById<TextView>(R.id.count_down_timer_text).text.toString())
    }
}

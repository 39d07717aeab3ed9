/*
 * Exercises the floating toolbox view against a stub shop server whose announcements and pop-up
 * ads are emptied in setUp. Most tests place a FloatingToolbox in a bare ComponentActivity after
 * the main activity has launched, and one test finds it inside the category list. Visibility
 * changes arrive through the main looper, so each check goes through settle, which advances the
 * looper clock in steps until the condition holds. The server data a test changes must be written
 * before hostToolbox runs, since launching the main activity is what reads it.
 */
package com.torlanix.floatingtoolbox

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.children
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.LegacyDcWebArgs
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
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
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatingToolboxTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
        // Both lists are emptied before any screen launches, so the server answers them with
        // nothing.
        server.data["announcements"] = JsonArray(emptyList())
        server.data["popupAds"] = JsonArray(emptyList())
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper's clock forward (Compose frames, animations) until [done] holds. */
    private fun settle(done: () -> Boolean): Boolean = AppStart.waitUntil {
        // Advancing the paused main looper's clock lets delayed tasks and frames run between
        // polls; without it, posted work would not run while waitUntil loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    @Test
    fun shopChatSendsALoggedOutVisitorToLogIn() {
        // JsonObject is immutable, so the remote config is replaced with a copy that has one more
        // key, before hostToolbox launches the main activity.
        val remoteConfig = server.data["remoteConfig"]!!.jsonObject
        server.data["remoteConfig"] = JsonObject(remoteConfig + ("chatBotVendor" to JsonPrimitive("ShopChat")))
        val (activity, toolbox) = hostToolbox()
        val chat = toolbox.findViewById<View>(R.id.floating_toolbox_chat)
        assertTrue(settle { chat.visibility == View.VISIBLE })
        chat.performClick()
        // With no login cookie set, tapping chat starts the login activity instead of opening the
        // chat.
        assertEquals("com.torlanix.module.login.LoginMainActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }

    /**
     * Gathers every WebView under a view, depth first, so the chat's web content can be found in
     * whichever window shows it.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> view.children.flatMap { webViews(it) }.toList()
        else -> emptyList()
    }

    /** A plain screen holding a toolbox, after the welcome page has loaded the remote config (chat bot, Zendesk). */
    private fun hostToolbox(): Pair<ComponentActivity, FloatingToolbox> {
        AppStart.launchMain()
        // A bare ComponentActivity holds no views but the toolbox, so whatever becomes visible
        // comes from the toolbox alone.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val toolbox = FloatingToolbox(activity)
        activity.setContentView(toolbox)
        return activity to toolbox
    }

    @Test
    fun toolboxShowsTheServersItemsAndOpensTheChat() {
        // a pin whose link holds a "%" that escapes nothing
        val shopToolbox = server.data.list("floatingToolbox").first()
        // The pin's Url is overwritten in a copy of the shop's first entry; the click below must
        // hand over the exact same string, unchanged by decoding or encoding.
        val pinItem = JsonObject(shopToolbox["Pin"]!!.jsonObject + ("Url" to JsonPrimitive("https://127.0.0.1/v2/coupons?tag=20%off")))
        // The floatingToolbox list is replaced by just this one modified entry.
        server.data["floatingToolbox"] = JsonArray(listOf(JsonObject(shopToolbox + ("Pin" to pinItem))))
        val (activity, toolbox) = hostToolbox()
        val box = toolbox.findViewById<View>(R.id.floating_toolbox_box)
        assertTrue(settle { box.visibility == View.VISIBLE })
        val pin = toolbox.findViewById<View>(R.id.floating_toolbox_pin)
        assertTrue(settle { pin.visibility == View.VISIBLE })
        pin.performClick()
        assertEquals("https://127.0.0.1/v2/coupons?tag=20%off", LegacyDcWebArgs.fromBundle(shadowOf(activity).nextStartedActivity.extras!!).getOpenTarget())
        assertEquals(View.VISIBLE, toolbox.findViewById<View>(R.id.floating_toolbox_zendesk).visibility)

        box.performClick()
        // Tapping the box opens an AlertDialog whose six name slots are read in order, so the
        // assertion checks both the names and their order.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val names = listOf(
            R.id.floating_toolbox_dialog_name_1, R.id.floating_toolbox_dialog_name_2, R.id.floating_toolbox_dialog_name_3,
            R.id.floating_toolbox_dialog_name_4, R.id.floating_toolbox_dialog_name_5, R.id.floating_toolbox_dialog_name_6,
        ).map { dialog.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Instagram", "LINE", "Facebook", "Messenger", "Stores", "Size guide"), names)
        dialog.findViewById<View>(R.id.floating_toolbox_dialog_close).performClick()

        toolbox.findViewById<View>(R.id.floating_toolbox_chat).performClick()
        // The chat opens in its own window, outside the activity's view tree, so the root views of
        // all windows are read from WindowManagerGlobal's private mViews list; it is a lambda so
        // that each poll sees windows added since the last one.
        val roots = { ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews") }
        // Waits until any WebView in those windows has loaded a URL with the chat path and the
        // stub's token.
        assertTrue(settle { roots().flatMap { webViews(it) }.any { shadowOf(it).lastLoadedUrl.orEmpty().contains("/chat/omnichat?token=omni-shop-1") } })
    }

    @Test
    fun toolboxShowsOnTheCategoryList() {
        val main = AppStart.launchMain()
        // The category link is routed through the same classifier, and the toolbox is looked up by
        // its id in that screen's layout.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/category/10")!!.navigate(main)
        val list = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val toolbox = list.findViewById<FloatingToolbox>(R.id.floating_toolbox)
        assertTrue(settle { toolbox.findViewById<View>(R.id.floating_toolbox_box).visibility == View.VISIBLE })
    }
}

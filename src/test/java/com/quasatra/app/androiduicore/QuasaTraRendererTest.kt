/*
 * Robolectric tests of the QuasaTra composable rendering pages from ShopServer. Each test calls
 * show, which builds a fresh app and activity, binds a view model to a path and sets QuasaTra as
 * the activity's content. It then polls the activity's composed texts or content descriptions
 * until the expected value appears or TIMEOUT passes. Navigation requests from the renderer are
 * collected in navigations. startServer runs before each test, and stopApp destroys the app and
 * stops the server after it.
 */
package com.quasatra.app.androiduicore

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.text.font.FontFamily
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.presentation.dcViewModels
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.machine.newApp
import com.quasatra.app.morpheus.model.EventPayload
import com.torlanix.AppStart
import com.torlanix.stub.server.ShopServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The renderer as the app joins it: QuasaTra over a QuasaTraApp against the stand-in server, set as an activity's
 * content, as the app hosts it (its effects run on the main thread; the Compose test rule's run on worker threads).
 */
@RunWith(AndroidJUnit4::class)
class QuasaTraRendererTest {
    private lateinit var server: ShopServer
    private lateinit var activity: ComponentActivity
    private lateinit var app: QuasaTraApp
    private lateinit var vm: DCAppViewModel
    /**
     * Copy-on-write, so appends from the navigation callback never leave waitUntil or toList
     * reading a half-changed list.
     */
    private val navigations = CopyOnWriteArrayList<NavigationInfo?>()

    /** Shows the DC page of [path] and waits until [text] is on screen (the first test also loads the engine's JS). */
    private fun show(path: String, text: String) {
        app = newApp(server)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        vm = activity.dcViewModels(app, path, "main")
        activity.setContent {
            // The trailing lambda receives each navigation the renderer asks for; the test only
            // records it, so assertions can compare the requested targets.
            QuasaTra(vm, ScaffoldUIProvider(), IconFontFamily.create(FontFamily.Default, emptyList())) { navigations += it }
        }
        awaitText(text)
    }

    private fun awaitText(text: String) = assertTrue(text, AppStart.waitUntil(TIMEOUT) { text in AppStart.composeTexts(activity) })

    private fun awaitDescription(description: String) =
        assertTrue(description, AppStart.waitUntil(TIMEOUT) { description in AppStart.composeDescriptions(activity) })

    @Before
    fun startServer() {
        server = AppStart.server()
    }

    @After
    fun stopApp() {
        // app is set only once show runs, so this check keeps a test that failed earlier from
        // throwing again in teardown and hiding the first failure.
        if (::app.isInitialized) app.destroy()
        server.stop()
    }

    @Test
    fun homePageRendersItsComponentsTextsFromTheServer() {
        show("/", "Welcome to the shop")
        awaitText("Teas")
        awaitText("Green Tea NT$120")
        // The current screen takes its title from the route's page meta.
        assertTrue(AppStart.waitUntil(TIMEOUT) { vm.currentScreenData.value?.title == "Home" })
    }

    @Test
    fun dataStoreBoundTextFollowsTheStore() {
        show("/showcase", "No promo yet")
        // SET on the store channel writes promo.title, and the bound text is then expected to
        // re-render with the new value.
        runBlocking { app.appGlobal.eventEmitter.publish("store", EventPayload("SET", mapOf("path" to "promo.title", "value" to "Spring sale"))) }
        awaitText("Spring sale")
    }

    @Test
    fun tapPublishesClickEventWithTrackingThenFollowsHref() {
        show("/showcase", "Shop the sale")
        val events = CopyOnWriteArrayList<EventPayload>()
        // UNDISPATCHED runs the coroutine on this thread up to its first suspension, so the
        // subscription exists before the click below; a plain Default launch could subscribe after
        // the event has gone.
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            app.appGlobal.eventEmitter.subscribeWithChannel("promo", SubscribeOption(from = "test")) { events += it }
        }
        AppStart.clickText(activity, "Shop the sale")

        // The navigation and the event arrive independently, so the test waits for both; single
        // then also requires that exactly one PROMO_CLICKED came.
        assertTrue(AppStart.waitUntil(TIMEOUT) { navigations.isNotEmpty() && events.any { it.type == "PROMO_CLICKED" } })
        val event = events.single { it.type == "PROMO_CLICKED" }
        assertEquals(JsonPrimitive("promo"), event.payload["moduleName"])
        assertEquals(JsonPrimitive("http://shop.test/sale"), event.payload["link"])
        assertEquals(JsonPrimitive("spring"), event.payload["campaign"])
        assertEquals(listOf(NavigationInfo("https://shop.test/sale")), navigations.toList())
    }

    @Test
    fun switchBoxCoverGoesWhenItsContentReports() {
        show("/showcase", "Tea facts")
        // Passes once no composed node carries the description loading, meaning the cover is gone.
        assertTrue(AppStart.waitUntil(TIMEOUT) { "loading" !in AppStart.composeDescriptions(activity) })
    }

    @Test
    fun carouselAutoplayMovesToTheNextSlide() {
        show("/showcase", "Oolong of the week")
        awaitDescription("slide 1 of 3")
        // Robolectric's main looper clock moves only when the test moves it; idling 2.5 s lets
        // main-thread work scheduled within that window, such as autoplay, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_500))
        awaitDescription("slide 2 of 3")
    }

    companion object {
        private const val TIMEOUT = 60_000L
    }
}

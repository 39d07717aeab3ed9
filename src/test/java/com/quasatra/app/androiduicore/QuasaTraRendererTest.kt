package com.quasatra.app.androiduicore

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import com.torlanix.stub.server.ShopServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The renderer as the app joins it: QuasaTra over a QuasaTraApp against the stand-in server. */
@RunWith(AndroidJUnit4::class)
class QuasaTraRendererTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var app: QuasaTraApp
    private lateinit var vm: DCAppViewModel
    private val navigations = CopyOnWriteArrayList<NavigationInfo?>()

    /** Shows the DC page of [path] and waits until [text] is on screen (the first test also loads the engine's JS). */
    private fun show(path: String, text: String) {
        app = newApp(server)
        vm = rule.activity.dcViewModels(app, path, "main")
        rule.setContent {
            QuasaTra(vm, ScaffoldUIProvider(), IconFontFamily.create(FontFamily.Default, emptyList())) { navigations += it }
        }
        awaitText(text)
    }

    private fun awaitText(text: String) = rule.waitUntil(TIMEOUT) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @After
    fun stopApp() {
        if (::app.isInitialized) app.destroy()
    }

    @Test
    fun homePageRendersItsComponentsTextsFromTheServer() {
        show("/", "Welcome to the shop")
        awaitText("Teas")
        awaitText("Green Tea NT$120")
        // The current screen takes its title from the route's page meta.
        rule.waitUntil(TIMEOUT) { vm.currentScreenData.value?.title == "Home" }
    }

    @Test
    fun dataStoreBoundTextFollowsTheStore() {
        show("/showcase", "No promo yet")
        runBlocking { app.appGlobal.eventEmitter.publish("store", EventPayload("SET", mapOf("path" to "promo.title", "value" to "Spring sale"))) }
        awaitText("Spring sale")
    }

    @Test
    fun tapPublishesClickEventWithTrackingThenFollowsHref() {
        show("/showcase", "Shop the sale")
        val events = CopyOnWriteArrayList<EventPayload>()
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            app.appGlobal.eventEmitter.subscribeWithChannel("promo", SubscribeOption(from = "test")) { events += it }
        }
        rule.onNodeWithText("Shop the sale").performClick()

        rule.waitUntil(TIMEOUT) { navigations.isNotEmpty() && events.any { it.type == "PROMO_CLICKED" } }
        val event = events.single { it.type == "PROMO_CLICKED" }
        assertEquals(JsonPrimitive("promo"), event.payload["moduleName"])
        assertEquals(JsonPrimitive("http://shop.test/sale"), event.payload["link"])
        assertEquals(JsonPrimitive("spring"), event.payload["campaign"])
        assertEquals(listOf(NavigationInfo("https://shop.test/sale")), navigations.toList())
    }

    @Test
    fun switchBoxCoverGoesWhenItsContentReports() {
        show("/showcase", "Tea facts")
        rule.waitUntil(TIMEOUT) { rule.onAllNodes(hasContentDescription("loading")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun carouselAutoplayMovesToTheNextSlide() {
        show("/showcase", "Oolong of the week")
        rule.waitUntil(TIMEOUT) { rule.onAllNodes(hasContentDescription("slide 1 of 3")).fetchSemanticsNodes().isNotEmpty() }
        rule.mainClock.advanceTimeBy(2_500)
        rule.waitUntil(TIMEOUT) { rule.onAllNodes(hasContentDescription("slide 2 of 3")).fetchSemanticsNodes().isNotEmpty() }
    }

    companion object {
        private const val TIMEOUT = 60_000L
        lateinit var server: ShopServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ShopServer().start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }
}

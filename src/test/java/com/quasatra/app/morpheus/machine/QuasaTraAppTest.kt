/*
 * Drives the engine's app machine against the test server that the base class provides. One test
 * checks that start-up reaches Ready and builds the home page's components. The other checks that
 * an initialize that ends in Failure, followed by a second initialize, reaches Ready. The
 * "available" flag inside the server's "dc" entry is what switches the failure on, and the @After
 * hook switches it back on so each test starts with it on.
 */
package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.machine.infra.app.AppState
import com.quasatra.app.morpheus.machine.infra.component.ComponentState
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class QuasaTraAppTest : EngineTest() {

    @After
    fun makeServiceAvailable() {
        setAvailable(true)
    }

    private fun setAvailable(available: Boolean) {
        // Rebuilds the whole entry with only "available" replaced, because the stored value is an
        // immutable JsonObject; the cast throws if "dc" is missing or is not an object.
        server.data["dc"] = JsonObject((server.data["dc"] as JsonObject) + ("available" to JsonPrimitive(available)))
    }

    @Test
    fun appReachesReadyAndBuildsTheHomePage() = runBlocking {
        app = newApp(server)
        app.startReady()

        assertEquals("shop.test", app.appGlobal.domain)
        // The init action reaches the date-time unit through the event bus, after Ready.
        poll { app.storeValue("clock.now") }

        // The UI opens the home route as the app's first body view.
        val page = openRoute("home", "/")

        assertEquals(setOf("home.hero", "home.member-bar", "home.gallery", "home.product-list", "home.cart-card-shirt", "home.cart-card-backpack"), page.context.componentRefs.keys)
        page.context.componentRefs.values.forEach { it.machineState.awaitValue { state -> state == ComponentState.Ready } }
        val productList = page.context.componentRefs.getValue("home.product-list")
        // The product card is a child component of the list rather than of the page, and it shows
        // up only after the list has built it, so it is polled for.
        val card = poll { productList.context.childComponentRefs["product-list.product-card"] }
        card.machineState.awaitValue { it == ComponentState.Ready }
        assertEquals("tpl-text", card.context.config?.component?.templateId)
    }

    @Test
    fun refetchAfterServerErrorReachesReady() = runBlocking {
        setAvailable(false)
        app = newApp(server)
        app.initialize()
        val machine = app.getAppMachine()
        // The same machine object is awaited again after the second initialize, so the test
        // expects the retry to bring this instance to Ready rather than a new one.
        machine.machineState.awaitValue { it == AppState.Failure }

        setAvailable(true)
        app.initialize()

        machine.machineState.awaitValue { it == AppState.Ready }
        assertEquals("ws-1", app.appGlobal.configStore.initConfig?.workspace?._id)
    }

}

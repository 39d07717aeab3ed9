/*
 * Engine test of ComponentMachine on the home page from ShopServer. A component built from another
 * component's config reaches Ready with its children. Config events on a component's channel edit,
 * insert into and delete from its config, and each change is confirmed by an _AFTER event.
 * Destroying a component removes its child's channel listener.
 */
package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.machine.infra.component.ComponentState
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class ComponentMachineTest : EngineTest() {

    @Test
    fun componentAppliesConfigChangesAndTearsDown() = runBlocking {
        app = newApp(server)
        app.startReady()
        val home = openRoute("home", "/")
        // A component is Ready once its children are built: the renderer looks them up when it sees Ready.
        val productList = home.context.componentRefs.getValue("home.product-list")
        // twin is built from product-list's config, and its child ref is then looked up under the
        // same key, product-list.product-card.
        val twin = ComponentMachine.create(ComponentContext("product-list", "twin", app.appGlobal, productList.context.config))
        twin.machineState.awaitValue { it == ComponentState.Ready }
        assertNotNull(twin.context.childComponentRefs["product-list.product-card"])
        twin.onDestroy()
        val hero = home.context.componentRefs.getValue("home.hero")
        hero.machineState.awaitValue { it == ComponentState.Ready }
        // The recorder subscribes before any change is published, so no _AFTER event can be
        // missed.
        val channel = ChannelRecorder(app, "hero")

        suspend fun change(type: String, payload: Map<String, Any?>) {
            // Every payload gets componentId hero added, and change returns only after the
            // matching type_AFTER event, so the assertion that follows reads the applied config.
            app.appGlobal.eventEmitter.publish("hero", EventPayload(type, payload + ("componentId" to "hero")))
            channel.next("${type}_AFTER")
        }

        change("EDIT_CONFIG", mapOf("path" to "component.templateId", "value" to "tpl-text"))
        assertEquals("tpl-text", hero.context.config?.component?.templateId)
        change("INSERT_CONFIG", mapOf("path" to "component.processorIds", "value" to "clock", "index" to 0))
        assertEquals(listOf("clock"), hero.context.config?.component?.processorIds)
        change("DELETE_CONFIG", mapOf("path" to "component.processorIds"))
        assertNull(hero.context.config?.component?.processorIds)

        // Destroying a component tears down its children's subscriptions.
        val card = poll { productList.context.childComponentRefs["product-list.product-card"] }
        card.machineState.awaitValue { it == ComponentState.Ready }
        productList.onDestroy()
        // Looked up by the child's channel name, product-card; null means no listener is left.
        assertNull(app.appGlobal.innerEventEmitter.channelListener["product-card"])
        channel.close()
    }
}

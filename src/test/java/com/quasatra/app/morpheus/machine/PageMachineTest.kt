/*
 * Engine tests of PageMachine on the /sale route. Opening the route produces READY on the sale
 * channel and CONTENT_READY on system for page id sale, a route config whose tracking viewType
 * also appears in the page's tracking meta, and one Ready banner. The second test edits the config
 * and deletes the banner through sale-channel events.
 */
package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.machine.infra.component.ComponentState
import com.quasatra.app.morpheus.machine.infra.page.PageConfig
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class PageMachineTest : EngineTest() {

    @Test
    fun routePageRendersItsConfigIntoComponents() = runBlocking {
        app = newApp(server)
        app.startReady()
        // The recorders exist before openRoute so that READY and CONTENT_READY cannot be missed.
        // system can carry notices for other pages, hence the predicate on page id.
        val sale = ChannelRecorder(app, "sale")
        val system = ChannelRecorder(app, "system")

        val page = openRoute("sale", "/sale")

        sale.next("READY")
        system.next("CONTENT_READY") { event ->
            (event.payload["value"] as? JsonObject)?.get("page")?.jsonObject?.get("id")?.jsonPrimitive?.content == "sale"
        }
        val config = page.context.config as PageConfig.RouteRelatedType
        assertEquals("sale", config.value?.route?.groups?.tracking?.viewType)
        assertEquals("sale", page.context.trackingMeta?.viewType)
        assertEquals(setOf("sale.sale-banner"), page.context.componentRefs.keys)
        val banner = page.context.componentRefs.getValue("sale.sale-banner")
        banner.machineState.awaitValue { it == ComponentState.Ready }
        assertEquals("tpl-text", banner.context.config?.component?.templateId)
        sale.close()
        system.close()
    }

    @Test
    fun pageAppliesConfigChangesAndDropsDeletedComponents() = runBlocking {
        app = newApp(server)
        app.startReady()
        val page = openRoute("sale", "/sale")
        // This recorder is made after openRoute, because only the later _AFTER events are awaited.
        val sale = ChannelRecorder(app, "sale")
        val banner = page.context.componentRefs.getValue("sale.sale-banner")

        app.appGlobal.eventEmitter.publish("sale", EventPayload("EDIT_CONFIG", mapOf("path" to "route.groups.tracking.viewType", "value" to "flash-sale")))
        sale.next("EDIT_CONFIG_AFTER")
        assertEquals("flash-sale", (page.context.config as PageConfig.RouteRelatedType).value?.route?.groups?.tracking?.viewType)

        // page.component.0 is the first entry of the page's component list, the banner. Deleting
        // it is expected to empty componentRefs and drop the sale-banner channel listener.
        app.appGlobal.eventEmitter.publish("sale", EventPayload("DELETE_COMPONENT", mapOf("path" to "page.component.0")))
        sale.next("DELETE_COMPONENT_AFTER")

        assertEquals(emptyMap<String, Any>(), page.context.componentRefs)
        assertEquals(null, app.appGlobal.innerEventEmitter.channelListener["sale-banner"])
        sale.close()
    }
}

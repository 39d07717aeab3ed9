package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.machine.infra.page.PageMachine
import com.quasatra.app.morpheus.machine.infra.page.PageTagRelatedContext
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemState
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ScaffoldMachineTest : EngineTest() {

    @Test
    fun scaffoldBuildsSlotsBodiesAndDialogs() = runBlocking {
        app = newApp(server)
        app.startReady()
        val id = app.appGlobal.id
        val scaffold = app.appGlobal.scaffoldMachine!!.context

        // Slots: the app bar shows a page by id, the drawer a page by tag.
        val appBarPage = poll { scaffold.appBarRef?.context?.contentRef as? PageMachine }
        awaitReady(appBarPage)
        assertEquals(setOf("app-bar.title-bar"), appBarPage.context.componentRefs.keys)
        val drawer = scaffold.drawerRef!!
        val drawerPage = poll { drawer.context.contentRef as? PageMachine }
        awaitReady(drawerPage)
        assertEquals("drawer", (drawerPage.context as PageTagRelatedContext).tag)

        // The home route's dialog tag opens the welcome dialog over its body.
        val home = openRoute("home", "/")
        val dialog = poll { scaffold.dialogRefsState.value["$id.body.home"]?.singleOrNull() }
        val dialogPage = poll { dialog.context.contentRef as? PageMachine }
        awaitReady(dialogPage)
        assertEquals(setOf("welcome-dialog.welcome-text"), dialogPage.context.componentRefs.keys)

        // A second view goes on top; destroying it brings the home page back on top.
        val sale = openRoute("sale", "/sale")
        assertSame(sale, scaffold.getTopPageMachine(scaffold.bodyRefs))
        app.appGlobal.eventEmitter.publish("$id.scaffold", EventPayload("DESTROY_VIEW", mapOf("bodyId" to "sale")))
        poll { scaffold.bodyRefs.keys.takeIf { it == setOf("$id.body.home") } }
        assertSame(home, scaffold.getTopPageMachine(scaffold.bodyRefs))

        // The drawer is hidden by default and shown and hidden by its events.
        assertEquals(ScaffoldItemState.Hidden, drawer.machineState.replayCache.last())
        app.appGlobal.eventEmitter.publish("$id.drawer", EventPayload("SHOW"))
        poll { drawer.machineState.replayCache.last().takeIf { it == ScaffoldItemState.Visible } }
        app.appGlobal.eventEmitter.publish("$id.drawer", EventPayload("HIDE"))
        poll { drawer.machineState.replayCache.last().takeIf { it == ScaffoldItemState.Hidden } }
        Unit
    }
}

package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.infra.InitAction
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import kotlinx.coroutines.Job

/**
 * A page machine's context, by how its config is fetched: by page id, by route path or by tag.
 */
sealed class PageContext : ContextBase() {
    @Volatile
    var config: PageConfig? = null

    /** The channel for the page's CONTENT_READY and ERROR events. */
    val systemChannel: String = "system"

    var initActions: List<InitAction> = emptyList()

    val processorUnitRefs: MutableMap<String, DCMachine<*, *, *>> = mutableMapOf()

    var subscriberJobs: MutableMap<String, Job> = mutableMapOf()

    /** The page's root components by "<page id>.<component id>". */
    @Volatile
    var componentRefs: Map<String, ComponentMachine> = emptyMap()

    var trackingMeta: TrackingMeta? = null
}

class PageRelatedContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val pageId: String,
) : PageContext()

/**
 * @property lang the route's language; the server's default when null.
 */
class RouteRelatedContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val path: String,
    val lang: String?,
) : PageContext()

class PageTagRelatedContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val tag: String,
) : PageContext()

/*
 * Holds the app machine's state: the init config, its init actions, and the processor units,
 * scaffold and subscriber jobs spawned from it, which AppMachine.onDestroy stops and clears.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.infra.InitAction
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldMachine
import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw
import kotlinx.coroutines.Job

/**
 * The app machine's context: the init config and what the app spawned from it.
 */
class AppContext(
    override val id: String,
    override val appGlobal: AppGlobal,
) : ContextBase() {
    @Volatile
    var config: DCReadInitConfigTypeRaw? = null

    var initActions: List<InitAction> = emptyList()

    /**
     * spawnProcessorUnit skips any id already present here, so a unit stays running instead of
     * being rebuilt.
     */
    val processorUnitRefs: MutableMap<String, DCMachine<*, *, *>> = mutableMapOf()

    var scaffoldRef: ScaffoldMachine? = null

    var subscriberJobRefs: MutableMap<String, Job> = mutableMapOf()
}

package com.quasatra.app.morpheus.core

import com.quasatra.app.morpheus.machine.infra.page.PageConfig
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCDepKind
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The configs an app has loaded, and the machines still waiting for theirs.
 *
 * @param onAllReady called each time the last waiting machine has its config.
 */
class ConfigStore(private val onAllReady: () -> Unit) {
    @Volatile
    var initConfig: DCReadInitConfigTypeRaw? = null

    private val waitingItems: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Page configs by page machine id; a failed fetch leaves a null entry. */
    private val pageConfigs: MutableMap<String, PageConfig?> = Collections.synchronizedMap(linkedMapOf())

    fun addWaitingItem(id: String) {
        waitingItems.add(id)
    }

    fun removeWaitingItem(id: String) {
        if (waitingItems.remove(id) && waitingItems.isEmpty()) onAllReady()
    }

    fun addPageConfig(id: String, config: PageConfig?) {
        pageConfigs[id] = config
    }

    /**
     * The config of the component [componentId] from the first loaded page whose deps hold it,
     * with that page's deps; null when no loaded page has it.
     */
    fun findComponentConfig(componentId: String): DCReadComponentRelatedTypeRaw? {
        val configs = synchronized(pageConfigs) { pageConfigs.values.toList() }
        return configs.firstNotNullOfOrNull { config ->
            val deps = config?.deps
            deps?.get(componentId)?.takeIf { DCDepKind.of(it) == DCDepKind.COMPONENT }?.let {
                DCReadComponentRelatedTypeRaw(json.decodeFromJsonElement(DCComponentRaw.serializer(), it), deps)
            }
        }
    }
}

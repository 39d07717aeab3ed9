package com.quasatra.app.morpheus.misc.serializetion

import com.quasatra.app.morpheus.model.aggregate.DCDepKind
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import kotlinx.serialization.json.JsonElement

/**
 * The processor entries of a config's [deps], decoded; the other entries are left out.
 */
fun getProcessorMap(deps: Map<String, JsonElement>?): Map<String, DCProcessorRaw> =
    deps.orEmpty()
        .filterValues { DCDepKind.of(it) == DCDepKind.PROCESSOR }
        .mapValues { (_, dep) -> json.decodeFromJsonElement(DCProcessorRaw.serializer(), dep) }

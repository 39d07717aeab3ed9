package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.misc.serializetion.json
import kotlinx.serialization.Serializable

/**
 * A component's config.
 */
@Serializable
data class DCReadComponentRelatedTypeRaw(
    val component: DCComponentRaw? = null,
) {
    fun toJsonString(): String = json.encodeToString(serializer(), this)
}

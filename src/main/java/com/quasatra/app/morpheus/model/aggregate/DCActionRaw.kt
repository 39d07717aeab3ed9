package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * An event a processor publishes: as an init action when its owner is ready, or as a
 * subscriber's action when the subscriber fires.
 *
 * @property channel the channel to publish on; empty means the processor's own channel.
 * @property payload the init action's payload; a subscriber sends its mapped payload instead.
 */
@Serializable
data class DCActionRaw(
    val channel: String = "",
    val event: String,
    val payload: JsonObject? = null,
)

package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.model.EventPayload

/**
 * An event as carried on the emitter's flow, with the channel it was published on.
 */
data class EventHolder(
    val channelName: String,
    val event: EventPayload,
)

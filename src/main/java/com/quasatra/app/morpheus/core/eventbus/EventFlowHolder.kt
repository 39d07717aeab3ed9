package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.model.EventPayload

/**
 * A listener registered on a channel, with the event types it wants.
 */
data class EventFlowHolder(
    val targetEvents: List<String>,
    val listener: suspend (event: EventPayload) -> Unit,
)

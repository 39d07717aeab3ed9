package com.quasatra.app.morpheus.model

/**
 * An event on the event bus: its type (the event name) and its payload.
 */
data class EventPayload(
    val type: String,
    val payload: Map<String, Any?> = emptyMap(),
)

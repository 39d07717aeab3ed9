package com.quasatra.app.morpheus.core.eventbus

/**
 * @property targetEvents event types the subscriber wants; "*" matches every type.
 * @property from who subscribes, for the logs.
 */
data class SubscribeOption(
    val targetEvents: List<String> = listOf("*"),
    val from: String,
)

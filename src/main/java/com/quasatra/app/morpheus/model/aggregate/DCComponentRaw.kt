package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable

/**
 * The component section of a component config.
 */
@Serializable
data class DCComponentRaw(
    val id: String,
    val channelName: String? = null,
    val extension: Map<String, DCExtensionRaw>? = null,
)

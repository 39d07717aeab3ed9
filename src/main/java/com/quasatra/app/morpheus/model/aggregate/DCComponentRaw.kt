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
    /** The id of the template entry in the config's deps that lays the component out. */
    val templateId: String? = null,
    /** Ids of the processors in the config's deps that the component spawns. */
    val processorIds: List<String>? = null,
)

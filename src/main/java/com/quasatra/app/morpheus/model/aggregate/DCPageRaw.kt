package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable

/**
 * The page section of a page, route or tag config.
 */
@Serializable
data class DCPageRaw(
    val channelName: String? = null,
    val extension: Map<String, DCExtensionRaw>? = null,
)

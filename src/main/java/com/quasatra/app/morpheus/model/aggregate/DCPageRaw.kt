package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable

/**
 * The page section of a page, route or tag config.
 */
@Serializable
data class DCPageRaw(
    val channelName: String? = null,
    val extension: Map<String, DCExtensionRaw>? = null,
    val id: String? = null,
    /** Ids of the processors in the config's deps that the page spawns. */
    val preload: List<String>? = null,
    /** Ids of the page's root components, each a component entry of the config's deps. */
    val component: List<String>? = null,
)

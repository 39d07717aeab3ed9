package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable

/**
 * The route section of a route config.
 *
 * @property tags the route's tags; those naming dialogs open dialog pages over the route's page.
 * @property preload ids of the processors in the config's deps that the route spawns.
 */
@Serializable
data class DCRouteRaw(
    /** The title the app shows for the route's page. */
    val title: String? = null,
    val tags: List<String>? = null,
    val preload: List<String>? = null,
    val groups: DCRouteGroupsRaw? = null,
)

@Serializable
data class DCRouteGroupsRaw(
    val tracking: DCRouteTrackingRaw? = null,
)

/**
 * @property viewType how page views of the route are told to tracking.
 */
@Serializable
data class DCRouteTrackingRaw(
    val viewType: String? = null,
)

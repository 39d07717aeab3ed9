package com.quasatra.app.morpheus.machine.infra.page

/**
 * How a page view is told to tracking.
 *
 * @property viewType the route's tracking view type.
 * @property viewFrom the view type of the page that was on top before this one.
 */
data class TrackingMeta(
    val viewType: String,
    val viewFrom: String?,
)

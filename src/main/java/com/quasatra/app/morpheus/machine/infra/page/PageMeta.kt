package com.quasatra.app.morpheus.machine.infra.page

/**
 * What the app shows of a route's page: its id and the route's title.
 */
data class PageMeta(
    val pageId: String?,
    val title: String?,
)

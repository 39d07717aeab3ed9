package com.quasatra.app.androiduicore.presentation.navigation

import com.quasatra.app.morpheus.machine.infra.page.PageMeta

/** A DC route by its path, e.g. "/" or "/sale". */
data class NavRoute(val path: String)

/**
 * What the renderer navigates by: the route pages loaded so far ([routingMap], by path) and the
 * route the screen opens ([routeUrl]).
 */
data class NavigationState(val routingMap: Map<String, PageMeta>, val routeUrl: String)

/** What the app shows of the current screen. */
interface ScreenInfo {
    val title: String?

    /** The screen's DC route path, e.g. "/sale". */
    val path: String
}

/** The current screen: its route and, once loaded, its page meta (which gives the title). */
data class ScreenData(val navRoute: NavRoute, val pageMeta: PageMeta?) : ScreenInfo {
    override val title: String?
        get() = pageMeta?.title

    override val path: String
        get() = navRoute.path
}

/** A link the renderer hands to the app; [uri] is an https URL. */
data class NavigationInfo(val uri: String)

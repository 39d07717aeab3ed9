package com.quasatra.app.morpheus.machine.infra.page

sealed class PageState {
    data object Initializing : PageState()
    data object Checking : PageState()
    /** The context names no page id, path or tag. */
    data object NoMatch : PageState()
    data object PageRelatedFetching : PageState()
    data object PageRelatedFailure : PageState()
    data object RouteRelatedFetching : PageState()
    data object RouteRelatedFailure : PageState()
    data object TagRelatedFetching : PageState()
    data object TagRelatedFailure : PageState()
    data object Ready : PageState()
    /** The page's components are being rebuilt after a component was added. */
    data object RefreshOnReady : PageState()
}

/*
 * Builds the DC screen in Compose by driving the engine's state machines. A route URL from the
 * view model leads to a body page machine, whose root component machines are then rendered one
 * below the other. rememberBodyPage waits for the app and scaffold machines to be Ready, asks the
 * scaffold over the event emitter to create a view, and polls until the page appears; destroyView
 * asks for the view's removal. Until components arrive, the app's native content stands in, and a
 * shared skeleton flow switches from Show to Dismiss once they do.
 */
package com.quasatra.app.androiduicore.ui.scaffold

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.LocalSkeletonHost
import com.quasatra.app.androiduicore.presentation.context.SkeletonHost
import com.quasatra.app.androiduicore.presentation.context.SkeletonState
import com.quasatra.app.androiduicore.presentation.context.localPageContext
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalAnchorListener
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalAnchors
import com.quasatra.app.androiduicore.presentation.infra.component.DCComponent
import com.quasatra.app.androiduicore.presentation.infra.component.produceComponentUIState
import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.infra.app.AppState
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.machine.infra.page.PageMachine
import com.quasatra.app.morpheus.machine.infra.page.PageState
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldState
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The DC screen: the app bar, the body page of the view model's route (its components one below
 * the other, scrolling, with "#anchor" links scrolling to components), and the app's bottom bars
 * over the bottom of the body.
 */
@Composable
fun DCScaffold(vm: DCAppViewModel, provider: ScaffoldUIProvider) {
    // Null until the LiveData holds a route. With no route there is no page and no components, so
    // the native content shows.
    val routeUrl = vm.dcRoutes.observeAsState().value?.routeUrl
    // Remembered so that the SkeletonHost below and the effect that dismisses the skeleton share
    // the same flow.
    val skeleton = remember { MutableStateFlow(SkeletonState.Show) }
    val page = routeUrl?.let { rememberBodyPage(vm, it) }
    val components = page?.let { rememberPageComponents(vm, it) }
    // Keyed on the list, so it runs again each time the page becomes Ready and yields a new list.
    // routeUrl is non-null whenever components is.
    LaunchedEffect(components) {
        if (components != null) {
            vm.updateCurrentRoute(NavRoute(routeUrl))
            skeleton.value = SkeletonState.Dismiss
        }
    }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            provider.onAppBar?.invoke()
            // Null while loading and empty when the page has no root components. Both cases show
            // the native content instead of the body.
            if (components.isNullOrEmpty()) {
                provider.nativeAppContent?.invoke()
            } else {
                // Provides the page machine as the page context for every component below.
                CompositionLocalProvider(LocalSkeletonHost provides remember { SkeletonHost(skeleton) }, localPageContext provides page) {
                    // weight(1f) gives the body the height left under the app bar. The bottom
                    // padding keeps its end clear of the bars drawn over it.
                    ScrollingBody(Modifier.weight(1f).padding(bottom = provider.constraint.bottomPadding)) {
                        components.forEach { DCComponent(produceComponentUIState(it)) }
                    }
                }
            }
        }
        // Drawn after the Column inside the same Box, so the bottom bar and the fixed view overlay
        // the body instead of taking space from it.
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) { provider.onBottomNavigationBar?.invoke() }
        Box(Modifier.align(Alignment.BottomEnd)) { provider.onFixLocationView?.invoke() }
    }
}

/** A vertically scrolling column whose "#id" anchors (see dcAnchor) scroll it to the target. */
@Composable
private fun ScrollingBody(modifier: Modifier, content: @Composable () -> Unit) {
    val scrollState = rememberScrollState()
    // Filled by descendants through LocalAnchors, mapping each id to its coordinates. It is a
    // plain map, so adding an anchor does not trigger recomposition.
    val anchors = remember { mutableMapOf<String, LayoutCoordinates>() }
    var body by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The scroll distance is the target's root y minus the body's root y, plus the offset. For
    // example, a target at 900, a body top at 100 and an offset of -20 scroll by 780. An unknown
    // id or detached coordinates do nothing.
    val scrollToAnchor: suspend (String, Float) -> Unit = { id, offset ->
        val target = anchors[id]?.takeIf { it.isAttached }
        val top = body?.takeIf { it.isAttached }
        if (target != null && top != null) scrollState.animateScrollBy(target.positionInRoot().y - top.positionInRoot().y + offset)
    }
    CompositionLocalProvider(LocalAnchors provides anchors, LocalAnchorListener provides scrollToAnchor) {
        // Measured on the outer Box, which does not scroll, so body marks the fixed visible top
        // that targets are compared against.
        Box(modifier.onGloballyPositioned { body = it }) {
            Column(Modifier.fillMaxWidth().verticalScroll(scrollState)) { content() }
        }
    }
}

/**
 * Opens [routeUrl] as the view model's body view on the engine's scaffold once the app is ready,
 * and gives its page machine; the view is destroyed when this leaves the composition.
 */
@Composable
private fun rememberBodyPage(vm: DCAppViewModel, routeUrl: String): PageMachine? {
    val app = vm.quasaTraApp
    // Keyed on routeUrl so that a new route starts again from null until its page is found.
    var page by remember(routeUrl) { mutableStateOf<PageMachine?>(null) }
    LaunchedEffect(routeUrl) {
        // Suspends until the app machine reports Ready. If there is no scaffold machine, the
        // effect ends and page stays null.
        app.getAppMachine().machineState.first { it == AppState.Ready }
        val scaffold = app.appGlobal.scaffoldMachine ?: return@LaunchedEffect
        scaffold.machineState.first { it == ScaffoldState.Ready }
        // Asks the scaffold, on its channel, to create the body view for this container with the
        // route as its content.
        app.appGlobal.eventEmitter.publish(scaffold.stateMachine.channelName, EventPayload("CREATE_VIEW", mapOf("id" to vm.containerId, "type" to "PagePath", "contentId" to routeUrl)))
        // The scaffold context stores body views under the app id, then ".body.", then the
        // container id.
        val key = "${app.appGlobal.id}.body.${vm.containerId}"
        // Polls every BODY_POLL_MS until the entry holds a PageMachine. The loop ends only then,
        // or when the effect is cancelled by a route change or by leaving the composition.
        while (page == null) {
            page = scaffold.context.bodyRefs[key]?.context?.contentRef as? PageMachine
            if (page == null) delay(BODY_POLL_MS)
        }
    }
    DisposableEffect(routeUrl) {
        // Runs when routeUrl changes as well as when the scaffold leaves the composition, both
        // times for the same container id.
        onDispose { app.destroyView(vm.containerId) }
    }
    return page
}

/** The page's root components, each time the page is (again) Ready. */
@Composable
private fun rememberPageComponents(vm: DCAppViewModel, page: PageMachine): List<ComponentMachine>? {
    var components by remember(page) { mutableStateOf<List<ComponentMachine>?>(null) }
    LaunchedEffect(page) {
        // Collects for as long as the page stays the same. Each Ready or RefreshOnReady state
        // replaces the list with a snapshot of componentRefs' values.
        page.machineState.collect { state ->
            if (state == PageState.Ready || state == PageState.RefreshOnReady) components = page.context.componentRefs.values.toList()
        }
    }
    return components
}

/** Publishes DESTROY_VIEW for the body view [id]; it runs on after the screen is gone. */
private fun QuasaTraApp.destroyView(id: String) {
    // Launched in appScope so the request is still sent after the composition is gone. Without a
    // scaffold machine, nothing is published.
    appScope.launch {
        appGlobal.scaffoldMachine?.let { appGlobal.eventEmitter.publish(it.stateMachine.channelName, EventPayload("DESTROY_VIEW", mapOf("id" to id))) }
    }
}

/**
 * Poll interval, in milliseconds, between checks for the body page.
 */
private const val BODY_POLL_MS = 50L

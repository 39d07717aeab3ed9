package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.page.PageMachine
import kotlinx.coroutines.flow.StateFlow

/** The engine globals of the app being rendered; QuasaTra provides them. */
val LocalAppGlobal = staticCompositionLocalOf<AppGlobal> { error("LocalAppGlobal error") }

val LocalDCAppViewModel = staticCompositionLocalOf<DCAppViewModel> { error("LocalDCAppViewModel error") }

/** Where links that leave the DC page go: the app's link handling. */
fun interface NavigationContext {
    fun navigate(info: NavigationInfo)
}

/** Only logs; QuasaTra provides the app's callback over it. */
val defaultNavigationContext = NavigationContext { info ->
    DCLogger.log(LogLevel.Warn) { "[UICORE] no navigation context for ${info.uri}" }
}

val LocalNavigationContext = compositionLocalOf { defaultNavigationContext }

/** The page being rendered, null outside a page. */
val localPageContext = compositionLocalOf<PageMachine?> { null }

val defaultPageUIState: PageMachine? = null

/** Whether the page's loading skeleton shows; content that animates waits for [Dismiss]. */
enum class SkeletonState { Show, Dismiss }

class SkeletonHost(val skeletonStateFlow: StateFlow<SkeletonState>)

val LocalSkeletonHost = compositionLocalOf<SkeletonHost> { error("LocalSkeletonHost error") }

/** How far an element's rendering has got; see ElementRenderTracker. */
enum class RenderState { START, FINISH }

/**
 * The index of the item (a carousel page, a switch box section) whose elements report to the
 * nearest ElementRenderTracker; null outside such an item.
 */
val localComponentIndex = compositionLocalOf<Int?> { null }

@Composable
fun ComponentIndexProvider(index: Int, content: @Composable () -> Unit) {
    CompositionLocalProvider(localComponentIndex provides index) {
        content()
    }
}

/** Told whether a rendered child is visible, so containers put gaps only after visible ones. */
fun interface ChildVisibleChecker {
    fun isVisible(visible: Boolean)
}

val localChildVisibleChecker = compositionLocalOf<ChildVisibleChecker?> { null }

@Composable
fun ChildVisibleCheckerProvider(onChildVisible: (Boolean) -> Unit, content: @Composable () -> Unit) {
    CompositionLocalProvider(localChildVisibleChecker provides ChildVisibleChecker(onChildVisible)) {
        content()
    }
}

/** Receives states of type [T] from the content below a StateTrackerProvider. */
fun interface StateTracker<T> {
    fun onState(state: T)
}

/** A local for a StateTracker; reading it outside a provider throws. */
fun <T> localStateTrackerOf() = compositionLocalOf<StateTracker<T>> { error("StateTracker not provided") }

@Composable
fun <T> StateTrackerProvider(
    local: androidx.compose.runtime.ProvidableCompositionLocal<StateTracker<T>>,
    onState: (T) -> Unit,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(local provides StateTracker(onState)) {
        content()
    }
}

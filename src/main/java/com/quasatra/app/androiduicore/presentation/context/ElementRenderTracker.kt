/*
 * Gives each element subtree its own render tracker through a composition local and lets
 * descendants report their render state to it. ElementRenderTrackerProvider installs the tracker,
 * and RenderStatusTrigger reads it along with the element, component and list-content locals to
 * send one report per render-state change.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import kotlinx.coroutines.CoroutineScope

/**
 * Null by default, so a trigger outside any provider reports nothing.
 */
val LocalElementRenderTracker = compositionLocalOf<ElementRenderTracker?> { null }
@Composable
fun ElementRenderTrackerProvider(
    key: Any? = null,
    index: Int,
    onComplete: () -> Unit,
    content: @Composable () -> Unit
) {
    val tracker = rememberElementRenderTracker(key, index, onComplete)
    CompositionLocalProvider(LocalElementRenderTracker provides tracker) {
        content()
    }
}


@Composable
fun RenderStatusTrigger(renderState: RenderState) {
    val elementId = LocalElementId.current
    val tracker = LocalElementRenderTracker.current
    val state = LocalComponentUIState.current
    val componentIndex = localComponentIndex.current
    val content = LocalDynamicListContent.current
    // Joins the state id, list element index and element id with dots; for example card, 3 and img
    // give card.3.img.
    val elementGlobalId = "${state.id}." + "${content.elementIndex}" + ".${elementId}"
    // Keyed only on renderState, so a new tracker or id alone does not re-send the report.
    LaunchedEffect(
        renderState,
        block = remember<suspend CoroutineScope.() -> Unit>(tracker, elementGlobalId, componentIndex, renderState) {
            {
                tracker?.render(elementGlobalId, componentIndex, renderState)
            }
        }
    )
}

/**
 * 每个Element维护各自独立的Tracker
 */
@Composable
fun rememberElementRenderTracker(
    key: Any? = null,
    index: Int,
    onComplete: () -> Unit
): ElementRenderTracker {
    // Lets the tracker call the latest onComplete without being rebuilt; it is recreated only when
    // key or index changes.
    val currentOnComplete by rememberUpdatedState(onComplete)
    return remember(key, index) {
        DefaultElementRenderTracker(index) {
            currentOnComplete()
        }
    }
}

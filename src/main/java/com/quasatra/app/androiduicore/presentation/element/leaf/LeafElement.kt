/*
 * Renders one element from its merged data state and reports a render status that starts at START
 * and becomes FINISH once loading ends. Image data must also receive a completion callback through
 * LocalImageStateTracker before it counts as finished.
 */
package com.quasatra.app.androiduicore.presentation.element.leaf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.quasatra.app.androiduicore.presentation.context.EmptyContentListContextProvider
import com.quasatra.app.androiduicore.presentation.context.RenderState
import com.quasatra.app.androiduicore.presentation.context.RenderStatusTrigger
import com.quasatra.app.androiduicore.presentation.context.StateTracker
import com.quasatra.app.androiduicore.presentation.context.StateTrackerProvider
import com.quasatra.app.androiduicore.presentation.context.localStateTrackerOf
import com.quasatra.app.androiduicore.presentation.element.utils.ElementConfig
import com.quasatra.app.androiduicore.presentation.element.utils.getMergeDataState
import com.quasatra.app.androiduicore.ui.element.leaf.DCImageInfo
import com.quasatra.app.androiduicore.ui.element.renderElement

/**
 * Provided only around image rendering, with a callback that marks the image as loaded.
 */
val LocalImageStateTracker: ProvidableCompositionLocal<StateTracker<String>> = localStateTrackerOf()

@Composable
fun LeafElement(
    elementConfig: ElementConfig, elementId: String
) {
    val uiState = getMergeDataState(
        elementId = elementId
    )

    // A missing state counts as still loading, so FINISH cannot be set before a state arrives.
    val isLoading = uiState?.isLoading ?: true
    val isImageFinishLoad = remember { mutableStateOf(false) }
    val state = remember { mutableStateOf(RenderState.START) }
    RenderStatusTrigger(state.value)

    // Without a model nothing is drawn, but RenderStatusTrigger has already received the current
    // status.
    val data = uiState?.model ?: return

    if (data is DCImageInfo) {
        // Images count as rendered only after the data is loaded and the image reports it has loaded.
        LaunchedEffect(isLoading, isImageFinishLoad.value) {
            if (!isLoading && isImageFinishLoad.value) state.value =
                RenderState.FINISH
        }
        EmptyContentListContextProvider {
            StateTrackerProvider(LocalImageStateTracker, {
                // Setting this flag restarts the LaunchedEffect above with its new key.
                isImageFinishLoad.value = true
            }) {
                renderElement(elementId, data)
            }
        }
    } else {
        // Keyed on isLoading, so a change from true to false sets FINISH, and nothing here resets
        // it afterwards.
        LaunchedEffect(isLoading) {
            if (!isLoading) state.value =
                RenderState.FINISH
        }
        EmptyContentListContextProvider {
            renderElement(elementId, data)
        }
    }
}

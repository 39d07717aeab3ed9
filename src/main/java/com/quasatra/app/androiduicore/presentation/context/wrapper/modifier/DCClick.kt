package com.quasatra.app.androiduicore.presentation.context.wrapper.modifier

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

/**
 * An element with click events or an href is clickable ([onClick]) and answers a long press
 * ([onLongClick]); any other element leaves taps to its ancestors.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.dcClick(clickEvents: List<String>?, href: String?, onLongClick: () -> Unit, onClick: () -> Unit): Modifier =
    if (!clickEvents.isNullOrEmpty() || !href.isNullOrEmpty()) {
        combinedClickable(onLongClick = onLongClick, onClick = onClick)
    } else {
        this
    }

/**
 * Toggles the debug view (component ids over the components) when the app is debuggable;
 * otherwise a long press is only logged.
 */
@Composable
fun rememberDebugLongClick(): () -> Unit {
    val viewModel = LocalDCAppViewModel.current
    return {
        if (viewModel.quasaTraApp.isDebuggable()) {
            viewModel.setDebug(viewModel.isDebug.value != true)
        } else {
            DCLogger.log(LogLevel.Verbose) { "[UICORE] debug long click ignored: app not debuggable" }
        }
    }
}

/*
 * Holds a dropdown's model and style and renders it as a DCStyleContainer with that style but no
 * items inside. The container's body only writes a verbose log line.
 */
package com.quasatra.app.androiduicore.ui.element.slot

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo

/** A dropdown slot; the element parser builds none, so dropdowns render as their styled frame. */
data class DCDropdownInfo(override val model: ElementModel?, override val style: Style?) : DCElementUIInfo

@Composable
fun RenderDropdownElement(info: DCDropdownInfo) {
    DCStyleContainer("Dropdown", info.style) {
        // Runs as part of the container's content, so the message is logged again whenever that
        // content recomposes.
        DCLogger.log(LogLevel.Verbose) { "[UICORE] dropdown items are not rendered" }
    }
}

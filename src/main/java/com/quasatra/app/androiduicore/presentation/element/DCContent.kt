/*
 * Renders one element of the current component, chosen by its ID. The component's UI state is read
 * from the composition local, and the element's config is parsed asynchronously. The result then
 * goes to a renderer chosen by the kind of child content: a nested component, a leaf, string
 * content (single or repeated), distinct content, or a slot. Nothing is drawn until the config has
 * been parsed.
 */
package com.quasatra.app.androiduicore.presentation.element

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import com.quasatra.app.androiduicore.presentation.element.distinctContent.DistinctContentElement
import com.quasatra.app.androiduicore.presentation.element.duplicateContent.DuplicateContentElement
import com.quasatra.app.androiduicore.presentation.element.leaf.LeafElement
import com.quasatra.app.androiduicore.presentation.element.singleContent.SingleContentElement
import com.quasatra.app.androiduicore.presentation.element.slot.SlotContentElement
import com.quasatra.app.androiduicore.presentation.element.utils.ChildElementContent
import com.quasatra.app.androiduicore.presentation.element.utils.DCConfigUtils
import com.quasatra.app.androiduicore.presentation.element.utils.ElementConfig
import com.quasatra.app.androiduicore.presentation.infra.component.DCComponent
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.androiduicore.presentation.infra.component.produceComponentUIState
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

@Composable
fun DCContent(elementId: String?) {
    // A null or blank ID cannot be resolved to a config, so an empty Box is emitted and a warning
    // is logged instead of rendering content.
    if (elementId.isNullOrBlank()){
        DCLogger.log(LogLevel.Warn) { "[UICORE] DCContent elementId is invalid value!" }
        Box(modifier = Modifier)
        return
    }
    val component = LocalComponentUIState.current
    DCLogger.log(LogLevel.Verbose) { "[UICORE] DCContent elementId = $elementId and component id = ${component.componentId}" }
    // The key is "componentId.elementId", so the config is parsed again whenever either part
    // changes. The value stays null until parsing finishes, so the first frames render nothing.
    val elementConfig = produceState(initialValue = null as ElementConfig?, "${component.componentId}.$elementId") {
        value = DCConfigUtils.parseElementConfig(elementId, component)
    }.value
    elementConfig?.let{ config ->
        when(val content = config.childElementContent) {
            is ChildElementContent.ComponentContent -> {
                if(content.visible) {
                    // The child key uses component.id, not componentId, joined with the content's
                    // componentId: "root" and "header" give "root.header". This key is looked up
                    // in the context's childComponentRefs.
                    val nextComponentId = "${component.id}.${content.componentId}"
                    val nextComponentMachine = component.context?.childComponentRefs?.get(nextComponentId)
                    // If the context is null or no child machine is registered under the key,
                    // nothing is rendered and nothing is logged.
                    if(nextComponentMachine != null) {
                        DCComponent(produceComponentUIState(nextComponentMachine))
                    }
                }
            }
            is ChildElementContent.LeafContent -> LeafElement(config, elementId)
            is ChildElementContent.StringContent -> {
                // With no childElementItems the string content renders once. Otherwise
                // DuplicateContentElement receives the same config and content to render for the
                // items.
                if(config.childElementItems == null) {
                    SingleContentElement(config, elementId, content.value)
                } else {
                    DuplicateContentElement(config, elementId, content.value)
                }
            }
            is ChildElementContent.DistinctContent -> DistinctContentElement(config, elementId, content.value)
            is ChildElementContent.Slot -> SlotContentElement(config, elementId, content)
            else -> DCLogger.log(LogLevel.Warn) { "[UICORE] DCContent missing" }
        }
    }
}

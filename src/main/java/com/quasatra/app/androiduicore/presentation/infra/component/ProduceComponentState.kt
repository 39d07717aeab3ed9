/*
 * Builds the display state for a successfully loaded component, off the main thread, and returns
 * it to the composition. Inside a produceState effect it looks up the component's template from
 * the config, collects the actions of its processors and joins the parent namespace with the
 * component name. It then puts these together with the click, href and visibility data of the
 * component node into one ComponentState. Callers get null until the first build ends, and the
 * build runs again whenever the UI state or its config changes.
 */
package com.quasatra.app.androiduicore.presentation.infra.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState

import com.quasatra.app.morpheus.DCConfigParserUtils
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.getProcessorMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun produceComponentState(
    componentUIState: ComponentUIState.Success
): ComponentState? {
    DCLogger.log(LogLevel.Verbose) {
        "[UICORE] [produceComponentState] before DCComponent uiState changed? ${
            componentUIState.context?.config
        }"
    }

    // Both the UI state and its config are keys, so a change to either cancels the running build
    // and starts a new one; the initial null stays until a build finishes.
    return produceState<ComponentState?>(
        initialValue = null,
        componentUIState,
        componentUIState.context?.config
    ) {

        DCLogger.log(LogLevel.Verbose) {
            "[UICORE] [produceComponentState] DCComponent uiState changed (${
                componentUIState.context?.config?.component?.id
            }) changed ${componentUIState.context?.config}"

        }

        // Template lookup and action building run on Dispatchers.Default instead of the main
        // thread; the state is written back on the effect's own thread, as a write from a worker
        // thread can go unseen by the recomposer and leave the component unshown.
        value = withContext(Dispatchers.Default) {

            val config = componentUIState.context?.config

            val template = DCConfigParserUtils.getTemplateByComponentConfig(
                config?.component?.templateId.let {
                    // A missing component or templateId becomes an empty id instead of null.
                    if (config?.component == null || it == null) "" else it
                },
                config
            )

            DCLogger.log(LogLevel.Verbose) {
                "[UICORE] [produceComponentState] DCComponent uiState changed template (${
                    template
                }"

            }


            // Actions of every processor, keyed as "<channelName>.<actionKey>"
            val actions = buildMap {

                config?.component?.processorIds?.forEach {

                    // A processor id with no processor entry in deps is skipped.
                    val processor = getProcessorMap(config.deps)[it] ?: return@forEach
                    // Actions with a null value are left out; for channel "cart" and key "add" the
                    // entry is "cart.add", and a later processor with the same pair overwrites the
                    // earlier one.
                    processor.actions.forEach { action ->
                        if (action.value != null)
                            put("${processor.channelName}.${action.key}", action.value!!)
                    }
                }
            }

            // Parent "page" with name "button" gives "page.button"; an empty parent gives just
            // "button"; a null name with parent "page" gives "page", since listOfNotNull drops the
            // null.
            val compositeComponentName = if (componentUIState.parentComponentNameSpace.isEmpty())
                config?.component?.name ?: "" else listOfNotNull(
                componentUIState.parentComponentNameSpace,
                config?.component?.name
            ).joinToString(".")

            // Missing values fall back to empty strings or maps, and areaTemplate falls back to
            // one empty row; selfStyle is the template style's "_self" entry.
            ComponentState(
                componentId = componentUIState.context?.id ?: "",
                name = config?.component?.name ?: "",
                id = config?.component?.id ?: "",
                componentNameSpace = compositeComponentName,
                clickEvents = componentUIState.componentNode?.clickEvents,
                actionPayload = componentUIState.componentNode?.actionPayload,
                hrefValue = componentUIState.componentNode?.hrefValue,
                visible = componentUIState.componentNode?.visible,
                templateId = config?.component?.templateId ?: "",
                data = config?.component?.data ?: mapOf(),
                properties = config?.component?.properties ?: mapOf(),
                areaTemplate = template?.areasTemplate ?: listOf(listOf()),
                area = template?.area ?: mapOf(),
                style = template?.style ?: mapOf(),
                content = template?.content ?: mapOf(),
                computeId = config?.component?.channelName,
                compiledActions = actions,
                context = componentUIState?.context,
                selfStyle = template?.style?.get("_self")
            )
        }

    }.value
}

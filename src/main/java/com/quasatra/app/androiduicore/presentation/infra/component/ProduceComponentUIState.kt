/*
 * Turns a ComponentMachine's state flow into a ComponentUIState for Compose. The composable
 * collects the machine state and reads the "_self" component model from the machine config. It
 * maps that model against the current dynamic list item. Inside produceState, it rebuilds the
 * model by merging mapped fields over the original ones, then picks Processing, Success, Failure
 * or null from the machine state. A map saver stores ComponentState as a string, and a failure's
 * error info is embedded as JSON.
 */
package com.quasatra.app.androiduicore.presentation.infra.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDynamicListContent
import com.quasatra.app.androiduicore.presentation.element.utils.getDynamicMappedResult
import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.machine.infra.component.ComponentState
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

// Saves the machine state as a string under "state"; failures carry their serialized error info.
private val componentStateSaver: Saver<ComponentState, Any> = mapSaver(
    save = {
        val state = when (it) {
            ComponentState.Checking -> "checking"
            ComponentState.Fetching -> "fetching"
            ComponentState.Ready -> "ready"
            is ComponentState.Failure -> "failure:" + json.encodeToString(ErrorInfo.serializer(), it.errorInfo)
            ComponentState.ExceedDepth -> "exceedDepth"
            else -> ""
        }
        mapOf("state" to state)
    },
    restore = {
        when (val state = it["state"]) {
            "checking" -> ComponentState.Checking
            "fetching" -> ComponentState.Fetching
            "ready" -> ComponentState.Ready
            "exceedDepth" -> ComponentState.ExceedDepth
            else -> try {
                if (state is String && state.startsWith("failure")) {
                    // drop(8) strips the "failure:" prefix, so "failure:{...}" decodes only the
                    // JSON part.
                    ComponentState.Failure(json.decodeFromString(ErrorInfo.serializer(), state.drop(8)))
                } else {
                    // Unknown strings and undecodable failure payloads both restore as Checking
                    // instead of propagating the decode exception.
                    ComponentState.Checking
                }
            } catch (e: Exception) {
                ComponentState.Checking
            }
        }
    }
)

@Composable
fun produceComponentUIState(
    componentMachine: ComponentMachine
): ComponentUIState? {
    DCLogger.log(LogLevel.Debug) { "[UICORE] [produceComponentUIState] entry ${componentMachine.context.id}" }
    // The enclosing ComponentUIState's name becomes parentComponentNameSpace of the Success built
    // below.
    val name = LocalComponentUIState.current.name
    // Until the flow emits, the state is Checking, which produces Processing.
    val machineState = componentMachine.machineState.collectAsState(
        initial = ComponentState.Checking
    )
    val appGlobal = LocalAppGlobal.current
    val content = LocalDynamicListContent.current
    val dynamicData = content.list
    val index = content.elementIndex
    // The config is re-read on each machine state change, since the context's config may have been
    // filled in by a state transition.
    val config = remember(machineState.value) {
        componentMachine.context.config
    }
    val componentModel = config?.component?.data?.get("_self")
    val actualComponentModel = componentModel as? ComponentElementModel
    // Applies the model's dataMapping to the current dynamic list element, giving the JSON that
    // overrides model fields; it may be null or JsonNull.
    val resultJson = getDynamicMappedResult(
        subscribeResult = "",
        elementId = "_self",
        mapper = appGlobal.mapper,
        elementDataMapping = actualComponentModel?.dataMapping,
        elementIndex = index,
        dynList = dynamicData
    )

    // Starts at null and reruns the producer whenever the machine, its state, the mapped JSON or
    // the config changes.
    val componentUIState = produceState<ComponentUIState?>(
        null,
        componentMachine,
        machineState.value,
        resultJson,
        config
    ) {
        val mappedModel = actualComponentModel?.let {
            // Without mapped JSON, the original model is merged with itself, which yields an equal
            // copy.
            val newModel = if (resultJson != null && resultJson !is JsonNull) {
                json.decodeFromJsonElement<ComponentElementModel>(resultJson)
            } else {
                actualComponentModel
            }
            // Rebuild the model, taking each property from the mapped model and falling back to the original.
            val originKClass = ComponentElementModel::class
            val props = originKClass.declaredMemberProperties.associateBy { it.name }
            val primaryConstructor = originKClass.primaryConstructor!!
            val args = primaryConstructor.parameters
                .associateWith {
                    // Every constructor parameter needs a same-named declared property, or the !!
                    // throws. A non-null mapped value wins over the original; for example, mapped
                    // null and original "A" give "A".
                    props[it.name]!!.get(newModel) ?: props[it.name]!!.get(actualComponentModel)
                }
            primaryConstructor.callBy(args)
        }
        value = when (val state = machineState.value) {
            // Every in-progress state shows as Processing.
            ComponentState.Checking, ComponentState.Initializing, ComponentState.Fetching -> {
                ComponentUIState.Processing
            }

            ComponentState.Ready, ComponentState.RefreshOnReady -> {
                ComponentUIState.Success(
                    context = componentMachine.context,
                    parentComponentNameSpace = name,
                    componentNode = mappedModel ?: actualComponentModel
                )
            }

            is ComponentState.Failure -> {
                ComponentUIState.Failure(
                    errorInfo = state.errorInfo
                )
            }

            // ExceedDepth yields null, which matches the value before the producer's first run.
            ComponentState.ExceedDepth -> {
                null
            }

        }
    }
    DCLogger.log(LogLevel.Verbose) { "[UICORE] produceComponentUIState return componentUIState and config = $config" }
    // Returns null on the first composition, before the producer has run.
    return componentUIState.value
}

/*
 * Builds the UI description of one element by merging, as JSON objects, its model with data-mapped
 * values, mode-selected property sets and styles. getMergeDataState reads the element, its shared
 * property, list context and mode from composition locals. It subscribes to a data-store channel
 * when the element names a data source, then runs two produceState computations on
 * Dispatchers.Default: a quick default from the raw model and base style, and a full merge that
 * reruns whenever any of its keys changes. The helpers below convert models and styles to
 * JsonObject and deep-merge them.
 */
package com.quasatra.app.androiduicore.presentation.element.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember

import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalContentListContent
import com.quasatra.app.androiduicore.presentation.context.LocalDynamicListContent
import com.quasatra.app.androiduicore.presentation.context.LocalMode
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.ModeProviderDef
import com.quasatra.app.morpheus.model.valueobject.Style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Returns null until one of the two states has produced a value, so callers must handle a missing
 * result during the first compositions.
 */
@Composable
fun getMergeDataState(
    elementId : String
) : MergedElementUIRaw? {

    val globalUIContext = LocalAppGlobal.current
    val jsonPathMapper = globalUIContext.mapper
    val componentState = LocalComponentUIState.current
    val currentList = LocalDynamicListContent.current.list
    val currentEleIndex = LocalDynamicListContent.current.elementIndex
    val currentIndex = LocalContentListContent.current.index
    val currentMode = LocalMode.current

    val dataStoreData = globalUIContext.dataStore.data
    val elementModel = componentState.data[elementId]
    val propertyName = elementModel?.properties
    // The shared property is found only when the element exists and names one; otherwise it stays
    // null and later merges skip it.
    val property = elementModel?.let { m ->
        propertyName?.let { componentState.properties?.get(it) }
    }

    // A data source or mapping set on the element itself takes precedence over the one on its
    // shared property.
    val dataSource: String? = elementModel?.dataSource ?: property?.dataSource
    val mappingRules = elementModel?.dataMapping ?: property?.dataMapping ?: emptyList()
    // Holds the latest JSON string pushed by the channel, starting empty; it is a key of the full
    // merge below, so each new message triggers a recompute.
    val (latestValue, setLatestValue) = remember { mutableStateOf("") }

    // An empty source string sets up no listener, yet it is still non-null, so the mapping step
    // below still runs for it.
    if (!dataSource.isNullOrEmpty()) {
        SetupDataStoreListener(
            localComponentUIState = componentState,
            elementId = elementId,
            channelName = dataSource,
            localAppGlobal = globalUIContext
        ) { json ->
            setLatestValue(json)
        }
    }

    // Keyed only on elementId, so it runs once per element and gives the caller something to show
    // before the slower merge finishes.
    val defaultValue = produceState<MergedElementUIRaw?>(
        initialValue = null, elementId
    ) {
        val cacheInfo = withContext(Dispatchers.Default) {
            val node = componentState.content[elementId]
            val style = node?.style?.let { str ->
                componentState.style[str]
            }

            val finalElementJsonObj = elementModel.toJsonObject()

            val elementUIInfo = jsonElementToDCElementUIInfo(
                DCConfigUtils.getElementType(elementId, componentState), style,finalElementJsonObj
            )

            MergedElementUIRaw(
                elementUIInfo,
                style,
                null,
                true
            )
        }

        value = cacheInfo
    }

    // mode and cache logic
    val data = produceState<MergedElementUIRaw?>(
        initialValue = null,
        elementId, currentEleIndex, latestValue,
        currentList, currentMode,
        currentIndex, mappingRules, elementModel
    ) {
        val cacheInfo = withContext(Dispatchers.Default) {
            // mapping
            val mappingResult = if (mappingRules.isEmpty() && dataSource == null) {
                null
            } else {
                // A null list yields a null dynList rather than an empty one.
                val jsonTree = currentList?.map {
                     json.encodeToJsonElement(
                        json.serializersModule.serializer(Any::class.java),
                        it
                    )
                }
                getMappedRuleResult(
                    subscribeResult = latestValue,
                    elementId = elementId,
                    mapper = jsonPathMapper,
                    elementDataMapping = mappingRules,
                    elementIndex = currentEleIndex,
                    dynList = jsonTree,
                    dataStore = dataStoreData,
                    nodeIndex = currentIndex
                )
            }

            // Only an object result changes the element; arrays or primitives are still returned
            // as mappingResult but merge nothing.
            val dataObj = mappingResult as? JsonObject
            var finalElementJsonObj = elementModel.toJsonObject()
                ?.mergeJsonObject(dataObj)

            val modeProviderDef = finalElementJsonObj?.get(JSON_KEY_MODE_PROVIDER)
                ?.let { json.decodeFromJsonElement<ModeProviderDef>(it) }

            // mode component
            val finalMode: String? = if (modeProviderDef?.isModeProvider == true) {
                val selectedMode = (finalElementJsonObj?.get(JSON_KEY_MODE) as? JsonPrimitive)
                    ?.content ?: ""
                if (modeProviderDef.modes?.containsKey(selectedMode) == true) selectedMode else null
            } else {
                currentMode
            }

            // The shared property comes first, followed by each property named in the selected
            // mode's properties array, in array order. Names that resolve to nothing give null
            // entries, which the merge skips.
            val needMergeProps: List<JsonObject?> = if (finalMode != null) {
                val selectedModeRawProps =
                    ((finalElementJsonObj?.get(JSON_KEY_MODE_MODIFIER) as? JsonObject)
                        ?.get(finalMode) as? JsonObject)
                        ?.get(JSON_KEY_MODE_PROPERTIES) as? JsonArray
                val result = mutableListOf(property.toJsonObject())
                if (selectedModeRawProps != null) {
                    val needMergePropNameList =
                        selectedModeRawProps.map { (it as? JsonPrimitive)?.content }
                    val modeProps = needMergePropNameList.map { propName ->
                        componentState.properties?.get(propName).toJsonObject()
                    }
                    result.addAll(modeProps)
                }
                result
            } else {
                listOf(property.toJsonObject())
            }

            // Each merge lets the later object win, so property values override both the element
            // model and mapped data. For example, element {a:1} merged with property {a:2,b:3}
            // gives {a:2,b:3}.
            needMergeProps.forEach {
                finalElementJsonObj = finalElementJsonObj?.mergeJsonObject(it)
            }

            val node = componentState.content[elementId]
            val style = node?.style?.let { str ->
                componentState.style[str]
            }

            // Style names listed under the node's modeModifier for the chosen mode are resolved to
            // styles, and unknown names are dropped.
            val additionalStyles = if (finalMode != null) {
                val modeRawContent = node?.modeModifier?.get(finalMode)
                modeRawContent?.style?.mapNotNull { componentState.style[it] } ?: emptyList()
            } else {
                emptyList()
            }


            // Order of precedence is base style, then "$style" from mapped data, then each mode
            // style in list order. Each may be the first one there is.
            val mappedStyle = dataObj?.get("\$style") as? JsonObject
            // With no base style the mapped style stands alone; with neither present, mergedStyle
            // stays null.
            var mergedStyle = style?.toJsonObject()?.mergeJsonObject(mappedStyle) ?: mappedStyle

            // Each mode style overrides the result so far, or becomes the first style when nothing
            // came before it.
            additionalStyles.forEach { additionalStyle ->
                mergedStyle = mergedStyle?.mergeJsonObject(additionalStyle.toJsonObject()) ?: additionalStyle.toJsonObject()
            }

            val finalStyle = mergedStyle?.let {
                json.decodeFromJsonElement<Style>(it)
            }

            val elementUIInfo = jsonElementToDCElementUIInfo(
                DCConfigUtils.getElementType(elementId, componentState), finalStyle,finalElementJsonObj
            )

            MergedElementUIRaw(
                elementUIInfo,
                finalStyle,
                mappingResult,
                false
            )
        }
        value = cacheInfo
    }

    // Prefers the full merge and falls back to the default while the full merge is still
    // computing.
    return data.value ?: defaultValue.value
}

/**
 * A null receiver, or an encoding that is not an object, yields null.
 */
fun ElementModel?.toJsonObject(): JsonObject? {
    return if (this == null) null else json.encodeToJsonElement(this) as? JsonObject
}

fun Style.toJsonObject(): JsonObject? {
    return json.encodeToJsonElement(this) as? JsonObject
}

/**
 * Keys in target override the receiver's keys. Where both sides hold objects under the same key,
 * the two are merged recursively, while arrays and primitives are replaced whole. For example,
 * {s:{a:1,b:2},x:1} merged with {s:{b:3}} gives {s:{a:1,b:3},x:1}. A null or empty target returns
 * the receiver unchanged.
 */
fun JsonObject.mergeJsonObject(target: JsonObject?): JsonObject {
    if (target.isNullOrEmpty()) return this
    val result = target.toMutableMap()
    target.forEach { (key, value) ->
        val myValue = this[key]
        if (myValue is JsonObject && value is JsonObject) {
            result[key] = myValue.mergeJsonObject(value)
        }
    }
    return JsonObject(this + result)
}

/**
 * These keys are read from the merged element JSON, and the last one from the chosen mode's entry
 * inside modeModifier.
 */
private const val JSON_KEY_MODE_PROVIDER = "modeProviderDef"
private const val JSON_KEY_MODE = "mode"
private const val JSON_KEY_MODE_MODIFIER = "modeModifier"
private const val JSON_KEY_MODE_PROPERTIES = "properties"

/*
 * Bridges a shared JSON data store into Compose elements. SetupDataStoreListener subscribes to one
 * channel while it is composed and passes that channel's current JSON text to a setter the caller
 * supplies. getDynamicMappedResult feeds that text to getMappedRuleResult, which parses it away
 * from the main thread. When mapping rules are given, the parsed value is merged with the list
 * item at the element's index, the whole store under $ds and an optional parent node index into
 * one JsonObject. The JsonPathMapper then runs the rules over that object.
 */
package com.quasatra.app.androiduicore.presentation.element.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember

import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.json

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

/**
 * Ties one store subscription to the composition's lifetime. The listener reads the channel as a
 * dot path through valueAt, so a missing path hands the setter an empty string.
 */
@Composable
fun SetupDataStoreListener(
    localComponentUIState: ComponentState,
    elementId: String,
    channelName: String,
    localAppGlobal: AppGlobal,
    setSubscribeResult: (String) -> Unit
) {
    // Remembered listener; recreated only when the result setter changes. The store calls it with
    // the changed path, so it reads the channel's value back and hands that on as JSON.
    val dataStoreListener = remember(setSubscribeResult, channelName) {
        { _: String? ->
            setSubscribeResult(localAppGlobal.dataStore.data.valueAt(channelName)?.toString() ?: "")
        }
    }

    DisposableEffect(channelName, dataStoreListener) {
        // A fresh id is made on each effect run, so the unsubscribe in onDispose names the same
        // registration that this run created.
        val randomId = UUID.randomUUID().toString()

        DCLogger.log(LogLevel.Debug) { "[UICORE] DynamicData ON_START | id: ${localComponentUIState.id}, elementId: ${elementId}" }

        // Subscribe only if we have a channel
        if (channelName.isNotBlank()) {
            DCLogger.log(LogLevel.Info) { "[UICORE] DynamicData channelName $channelName and componentId = ${localComponentUIState.id}, elementId: ${elementId}" }
            localAppGlobal.dataStore.subscribe(
                randomId,
                channelName,
                dataStoreListener,
                "dataStoreListener componentId = ${localComponentUIState.id}, elementId: ${elementId}"
            )
        }

        onDispose {
            DCLogger.log(LogLevel.Debug) { "[UICORE] DynamicData ON_STOP | componentId = ${localComponentUIState.id}, elementId: ${elementId}" }
            // This runs even when the channel was blank and nothing was subscribed. It passes the
            // same id, channel and listener as the subscribe call.
            localAppGlobal.dataStore.unsubscribe(randomId, channelName, dataStoreListener)
        }
    }
}

/**
 * Returns null until the first computation finishes. After a key change, produceState keeps the
 * previous result visible until the restarted producer sets a new one.
 */
@Composable
fun getDynamicMappedResult(
    subscribeResult: String,
    elementId: String,
    mapper: JsonPathMapper,
    elementDataMapping: List<String>?,
    elementIndex: Int?,
    dynList: List<Any>?,
    nodeIndex: Int? = null
): JsonElement? {
    // The store snapshot is read during composition but is not a produceState key. Store changes
    // alone therefore do not rerun the mapping; only a change in subscribeResult or another key
    // does.
    val dataStoreData = LocalAppGlobal.current.dataStore.data
    return produceState<JsonElement?>(
        null,
        subscribeResult,
        elementId,
        elementDataMapping,
        elementIndex,
        dynList,
        nodeIndex
    ) {
        // Each dynList item is encoded with json's serializersModule serializer for Any, so every
        // item's runtime type must be serializable by that module. This encoding runs before
        // getMappedRuleResult's try block.
        value = getMappedRuleResult(
            subscribeResult = subscribeResult,
            elementId = elementId,
            mapper = mapper,
            elementDataMapping = elementDataMapping,
            elementIndex = elementIndex,
            dynList = dynList?.map { item ->
                json.encodeToJsonElement(
                    json.serializersModule.serializer<Any>(),
                    item
                )
            },
            dataStore = dataStoreData,
            nodeIndex = nodeIndex
        )
    }.value
}

/**
 * Runs on Dispatchers.Default. Any Throwable, such as an out-of-range elementIndex, is logged and
 * gives JsonNull. A plain null can only come from the mapper.
 */
suspend fun getMappedRuleResult(
    subscribeResult: String,
    elementId: String,
    mapper: JsonPathMapper,
    elementDataMapping: List<String>?,
    elementIndex: Int?,
    dynList: List<JsonElement>?,
    dataStore: JsonElement,
    nodeIndex: Int?
): JsonElement? = withContext(Dispatchers.Default) {
    try {
        // Empty or unparsable text becomes an empty object, so a missing channel behaves like {}
        // and the rules still run.
        val element = if (subscribeResult.isNotEmpty()) {
            try {
                json.parseToJsonElement(subscribeResult)
            } catch (e: SerializationException) {
                JsonObject(mapOf())
            }
        } else {
            JsonObject(mapOf())
        }

        if (elementDataMapping.isNullOrEmpty()) {
            // With no rules, the parsed value is returned unchanged, and it may be a primitive or
            // an array.
            element
        } else {
            // Later maps win on duplicate keys. The subscribed value overrides the list item, then
            // $ds and $parentNodeIndex are added. Example: item {"a":1,"b":2} with subscribed
            // {"b":3} gives {"a":1,"b":3,"$ds":…}.
            processDataMappingResult(
                elementId = elementId,
                mapper = mapper,
                elementDataMapping = elementDataMapping,
                data = JsonObject(
                    (elementIndex?.let {
                        // A non-object item such as 5 is wrapped as {"$basicTypeData":5}. A null
                        // elementIndex or dynList adds nothing. If the subscribed value is also a
                        // primitive, it replaces the item under $basicTypeData.
                        dynList?.get(elementIndex)?.let { mappedData ->
                            (mappedData as? JsonObject)
                                ?: JsonObject(
                                    mapOf("\$basicTypeData" to mappedData)
                                )
                        }
                    } ?: JsonObject(mapOf())) +
                        ((element as? JsonObject)
                            ?: JsonObject(
                                mapOf("\$basicTypeData" to element)
                            )) +
                        JsonObject(
                            mapOf(
                                "\$ds" to dataStore
                            )
                        ) +
                        (nodeIndex?.let { index ->
                            JsonObject(
                                mapOf(
                                    "\$parentNodeIndex" to JsonPrimitive(index)
                                )
                            )
                        } ?: JsonObject(mapOf()))
                )
            )
        }
    } catch (e: Throwable) {
        DCLogger.log(LogLevel.Error) { "[UICORE] DCContent DynamicData(elementId = $elementId) getMappedRuleResult catch = $e" }
        // JsonNull lets callers tell a failed mapping apart from produceState's initial null.
        JsonNull
    }
}

private suspend fun processDataMappingResult(
    elementId: String,
    mapper: JsonPathMapper,
    elementDataMapping: List<String>?,
    data: JsonElement
): JsonElement? {

    DCLogger.log(LogLevel.Verbose) { "[UICORE] DCContent DynamicData(elementId = $elementId) processDynResult and data = $data" }

    DCLogger.log(LogLevel.Verbose) { "[UICORE] DCContent DynamicData(elementId = $elementId) processDynResult and rule = $elementDataMapping" }

    // A null rule list becomes empty here, but getMappedRuleResult only calls this function with a
    // non-empty list.
    val mappedRuleResult: JsonElement? =
        mapper.queriesToJsonElement(
            inputJson = data,
            rules = elementDataMapping ?: emptyList()
        )

    DCLogger.log(LogLevel.Verbose) { "[UICORE] DCContent DynamicData(elementId = $elementId) mappedRuleResult = $mappedRuleResult" }
    return mappedRuleResult
}

/** The value at the dot [path] ("a.b.0") of this JSON, or null when the path is missing. */
private fun JsonElement.valueAt(path: String): JsonElement? =
    path.split(".").fold(this as JsonElement?) { node, key ->
        when (node) {
            is JsonObject -> node[key]
            is kotlinx.serialization.json.JsonArray -> key.toIntOrNull()?.let { node.getOrNull(it) }
            else -> null
        }
    }

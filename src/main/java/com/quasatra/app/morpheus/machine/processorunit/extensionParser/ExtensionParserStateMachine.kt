package com.quasatra.app.morpheus.machine.processorunit.extensionParser

import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private fun deepEquals(a: Any?, b: Any?): Boolean {
    // Identity covers the case where both values are null. Past this line, a single null means the
    // values differ.
    if (a === b) return true
    if (a == null || b == null) return false
    // Maps with the same keys in a different order are considered deep equal.
    if (a is Map<*, *> && b is Map<*, *>) {
        if(a.keys != b.keys) return false
        return a.keys.all { key -> deepEquals(a[key], b[key]) }
    }
    if (a is List<*> && b is List<*>) {
        if(a.size != b.size) return false
        return a.indices.all { deepEquals(a[it], b[it]) }
    }
    // Set elements are compared with plain equality, not recursively. Nested maps or lists inside
    // a set therefore use their own equals.
    if (a is Set<*> && b is Set<*>) return a == b
    if (a is Pair<*, *> && b is Pair<*, *>) return deepEquals(a.first, b.first) && deepEquals(a.second, b.second)
    if (a is Triple<*, *, *> && b is Triple<*, *, *>) {
        return deepEquals(a.first, b.first) && deepEquals(a.second, b.second) && deepEquals(a.third, b.third)
    }
    return a == b
}

const val EDIT_ALL_CONFIG = "EditAllConfig"

/**
 * Sends ADD_COMPONENT on channelName with a payload of path and value.
 */
private suspend fun IEventEmitter.publishAddComponent(channelName: String, path: String, data: JsonElement) {
    DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine publishAddComponent" }
    this.publish(
        channelName, EventPayload(
            "ADD_COMPONENT",
            JsonObject(
                mapOf(
                    "path" to JsonPrimitive(path),
                    "value" to data
                )
            )
        )
    )
}

/**
 * Same shape as publishAddComponent, plus componentId, under the EDIT_CONFIG event name.
 */
private suspend fun IEventEmitter.publishEditConfig(channelName: String, path: String, value: JsonElement, componentId: String) {
    DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine publishEditConfig" }
    this.publish(
        channelName, EventPayload(
            "EDIT_CONFIG",
            JsonObject(
                mapOf(
                    "path" to JsonPrimitive(path),
                    "value" to value,
                    "componentId" to JsonPrimitive(componentId)
                )
            )
        )
    )
}

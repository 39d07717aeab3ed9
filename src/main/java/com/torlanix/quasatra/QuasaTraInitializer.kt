package com.torlanix.quasatra

import com.quasatra.app.morpheus.debug.DebugInfo
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.data.agatha.AgathaEventData

/**
 * 記錄 QuasaTra 非例行性錯誤，目前僅處理 api、js engine、event queue 錯誤
 */
internal fun AppProxyLogger.logDebugInfo(debugInfo: DebugInfo) {
    val apiErrorInfo = debugInfo.data.apiErrorInfo
    val jsEngineInfo = debugInfo.data.jsEngineInfo
    val eventQueueInfo = debugInfo.data.eventQueueInfo

    // Only one category is logged per call: an api error takes precedence over a js engine error,
    // which takes precedence over an event queue error. If all three are null, nothing is logged.
    if (apiErrorInfo != null) {
        val payloads = listOf(
            AgathaEventData.create(DebugInfoKey.URL, "apiErrorInfo.url"),
            AgathaEventData.create(DebugInfoKey.STATUS_CODE, apiErrorInfo.statusCode),
            AgathaEventData.create(DebugInfoKey.MESSAGE, debugInfo.message)
        )
        logApiError(payloads)
    } else if (jsEngineInfo != null) {

        // The message and script payloads come first, followed by one payload per
        // jsEngineInfo.data entry, keyed by that entry's inputKey.
        val payloads = listOf(
            AgathaEventData.create(DebugInfoKey.MESSAGE, debugInfo.message),
            AgathaEventData.create(DebugInfoKey.SCRIPT, jsEngineInfo.scriptName)
        ) + jsEngineInfo.data.map { data ->
            AgathaEventData.create(data.inputKey, data.value)
        }
        logJsEngineError(payloads)
    } else if (eventQueueInfo != null) {
        // Each channel adds one payload keyed by its channelName and holding that channel's
        // actions.
        val payloads = listOf(
            AgathaEventData.create(DebugInfoKey.MESSAGE, debugInfo.message),
            AgathaEventData.create(DebugInfoKey.CHANNEL_COUNT, eventQueueInfo.channelCount),
        ) + eventQueueInfo.channels.map { channel ->
            AgathaEventData.create(channel.channelName, channel.actions)
        }
        logEventQueueError(payloads)
    }
}

internal fun debugInfoDescription(debugInfo: DebugInfo): String {
    return debugInfo.buildDebugDescription()
}

/**
 * Uses the same precedence as logDebugInfo. The error message line is always written first, even
 * when no info is set.
 */
private fun DebugInfo.buildDebugDescription(): String {
    val debugInfo = this
    val builder = StringBuilder()
    builder.append("error message: ${debugInfo.message}")

    val apiErrorInfo = debugInfo.data.apiErrorInfo
    val jsEngineInfo = debugInfo.data.jsEngineInfo
    val eventQueueInfo = debugInfo.data.eventQueueInfo

    if (apiErrorInfo != null) {
        builder.append("\napiError, statusCode: ${apiErrorInfo.statusCode}")
    } else if (jsEngineInfo != null) {
        builder.append("\njsError, script: ${jsEngineInfo.scriptName}")
        jsEngineInfo.data.forEach { data -> builder.append("\n${data.inputKey}: ${data.value}") }
    } else if (eventQueueInfo != null) {
        builder.append("\ninteraction error, channel count: ${eventQueueInfo.channelCount}")
        eventQueueInfo.channels.forEach { channel ->
            builder.append("\nchannel: ${channel.channelName}")
            channel.actions.forEach { action ->
                val eventName = action.eventName
                val payload = action.payload

                builder.append("\n    $eventName, payload: $payload")
            }
        }
    }

    return builder.toString()
}

/**
 * Payload keys shared by the logged events.
 */
private object DebugInfoKey {
    const val URL = "url"
    const val STATUS_CODE = "statusCode"
    const val MESSAGE = "message"
    const val SCRIPT = "script"
    const val CHANNEL_COUNT = "channelCount"
}

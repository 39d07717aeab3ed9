/*
 * Defines the date-time unit's single action and the enum that maps its exact event name to it, or
 * to null.
 */
package com.quasatra.app.morpheus.machine.processorunit.datetime

import kotlinx.serialization.json.JsonObject

sealed class DateTimeHandlerEvent {
    data class GetUnixTimestamp(val payload: JsonObject) : DateTimeHandlerEvent()
}

enum class DateTimeHandlerEventType {
    GET_UNIX_TIMESTAMP;

    companion object {
        fun from(type: String?): DateTimeHandlerEventType? = entries.firstOrNull { it.name == type }
    }
}

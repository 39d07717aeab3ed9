/*
 * Defines the data-store actions as a sealed class whose cases all carry a JSON payload, plus an
 * enum that looks them up by event name.
 */
package com.quasatra.app.morpheus.machine.processorunit.datastorehandler

import kotlinx.serialization.json.JsonElement

/**
 * The data-store operations, each with its payload ("path", "value" and, for inserts, "index").
 */
sealed class DataStoreHandlerEvent {
    /**
     * Declared on the base class, so a handler can read the payload without matching on the case.
     */
    abstract val data: JsonElement

    data class SetData(override val data: JsonElement) : DataStoreHandlerEvent()
    data class DeleteData(override val data: JsonElement) : DataStoreHandlerEvent()
    data class InsertArrayData(override val data: JsonElement) : DataStoreHandlerEvent()
    data class EmptyData(override val data: JsonElement) : DataStoreHandlerEvent()
    data class PushArrayData(override val data: JsonElement) : DataStoreHandlerEvent()
}

enum class DataStoreHandlerEventType {
    SET_DATA,
    DELETE_DATA,
    INSERT_ARRAY_DATA,
    EMPTY_DATA,
    PUSH_ARRAY_DATA;

    companion object {
        /**
         * Exact, case-sensitive match on the constant name; null or any other text gives null.
         */
        fun from(type: String?): DataStoreHandlerEventType? = entries.firstOrNull { it.name == type }
    }
}

package com.quasatra.app.morpheus.debug

import kotlinx.serialization.json.JsonElement

/**
 * The data store's data at [timeStamp] (epoch milliseconds).
 */
data class DataStoreSnapshot(
    val timeStamp: Long,
    val data: JsonElement,
)

/*
 * Groups optional debug sections: each section defaults to null, and the snapshot list defaults to
 * empty.
 */
package com.quasatra.app.morpheus.debug

data class DebugData(
    val jsEngineInfo: JsEngineInfo? = null,
    val apiErrorInfo: ApiErrorInfo? = null,
    val eventQueueInfo: EventQueueInfo? = null,
    val dataStoreSnapshots: List<DataStoreSnapshot> = listOf()
)

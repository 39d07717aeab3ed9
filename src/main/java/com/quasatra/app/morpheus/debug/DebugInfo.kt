/*
 * Builds DebugInfo records through three factory methods. Each method fills only the DebugData
 * section that matches its source and leaves the other sections at their defaults.
 */
package com.quasatra.app.morpheus.debug

import com.quasatra.app.morpheus.core.AppGlobal
import kotlinx.datetime.Clock

data class DebugInfo (
    val message: String,
    val data: DebugData
){
    companion object {
        internal fun fromAppGlobal(appGlobal: AppGlobal) : DebugInfo {
            // A single timestamp is taken before building and tags the one data store snapshot,
            // which is captured together with the event queue state; the message stays empty.
            val timeStamp: Long =  Clock.System.now().toEpochMilliseconds()
            return DebugInfo(
                message = "",
                data = DebugData(
                    eventQueueInfo = appGlobal.innerEventEmitter.getDebugInfo(),
                    dataStoreSnapshots = listOf(DataStoreSnapshot(timeStamp, appGlobal.dataStore.data))
            ))
        }
        fun fromJsEngine(message: String, scriptName: String, inputs: List<JsInputInfo>): DebugInfo{
            return DebugInfo(
                message = message,
                data = DebugData(jsEngineInfo = JsEngineInfo(
                    scriptName = scriptName,
                    data = inputs
            )))
        }
        /**
         * The status code is stored as its decimal text, so 404 becomes "404", and the message is
         * kept both at the top level and inside ApiErrorInfo.
         */
        fun fromApiError(url: String, message: String, statusCode: Int): DebugInfo {
            return DebugInfo(
                message = message,
                data = DebugData(apiErrorInfo = ApiErrorInfo(
                    url = url,
                    statusCode = statusCode.toString(),
                    message = message,
            )))
        }

    }
}

package com.torlanix.base.agatha

import android.content.Context
import com.google.gson.Gson
import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.agatha.AgathaEventData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Sends the app's error events to the app-proxy logger of the remote config (its domain), when the logger is on
 * and the remote config accepts the event's type.
 */
class AppProxyLogger private constructor() {
    private val client = OkHttpClient()

    fun logApiError(payloads: List<AgathaEventData>) = send(EVENT_API_ERROR, payloads)

    fun logJsEngineError(payloads: List<AgathaEventData>) = send(EVENT_JS_ENGINE_ERROR, payloads)

    fun logEventQueueError(payloads: List<AgathaEventData>) = send(EVENT_EVENT_QUEUE_ERROR, payloads)

    /** An odd state of the app, as a list of values (e.g. a referee binding without an employee id). */
    fun log(values: List<String?>) = send(EVENT_APP_STATE, values.mapIndexed { i, value -> AgathaEventData.create("value$i", value) })

    /** A purchase of order [orderCode], and how the checkout learnt of it ([pattern]). */
    fun logPurchase(orderCode: String, pattern: String) =
        send(EVENT_PURCHASE, listOf(AgathaEventData.create("orderCode", orderCode), AgathaEventData.create("pattern", pattern)))

    private fun send(event: String, payloads: List<AgathaEventData>) {
        val domain = NyConfigV2.getShopAppSettings().getAppProxyLoggerDomain(event) ?: return
        val body = Gson().toJson(mapOf("event" to event, "shopId" to NyConfigV2.getShopId(), "data" to payloads.associate { it.key to it.value }))
        val request = Request.Builder().url("$domain/events").post(body.toRequestBody("application/json".toMediaType())).build()
        // Logging never gets in the app's way: a failed send is dropped.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = Unit

            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    companion object {
        const val EVENT_API_ERROR = "ApiError"
        const val EVENT_JS_ENGINE_ERROR = "JsEngineError"
        const val EVENT_EVENT_QUEUE_ERROR = "EventQueueError"
        const val EVENT_APP_STATE = "AppState"
        const val EVENT_PURCHASE = "Purchase"

        private val instance by lazy { AppProxyLogger() }

        @JvmStatic
        fun getInstance(context: Context?): AppProxyLogger = instance
    }
}

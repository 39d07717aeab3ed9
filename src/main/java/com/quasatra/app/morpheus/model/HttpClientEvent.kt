package com.quasatra.app.morpheus.model

import kotlinx.serialization.json.JsonElement

/**
 * Actions of the HTTP-client processor unit.
 */
sealed class HttpClientEvent {
    /** Sends the request that the unit's option mapping makes of the event payload [dp]. */
    data class Request(val dp: JsonElement) : HttpClientEvent()
}

package com.quasatra.app.morpheus.error

import io.ktor.client.plugins.ResponseException
import kotlinx.serialization.Serializable

/**
 * An error shown to the app.
 *
 * @property code the HTTP status of a failed DC API call, or "" when the call failed otherwise.
 */
@Serializable
data class ErrorInfo(
    val code: String = "",
    val message: String = "",
    val endpoint: ErrorEndpointItem? = null,
) {
    companion object {
        fun fromDCApi(item: ErrorEndpointItem, exception: Exception): ErrorInfo = ErrorInfo(
            code = (exception as? ResponseException)?.response?.status?.value?.toString().orEmpty(),
            message = exception.message ?: exception.toString(),
            endpoint = item,
        )
    }
}

package com.quasatra.app.morpheus.model

import com.quasatra.app.morpheus.ServerType

/**
 * Where the engine's DC API lives.
 *
 * @property baseUrl the server's base URL, e.g. "http://127.0.0.1:8080"; by default the system
 * property [BASE_URL_PROPERTY].
 */
data class ServerConfig(
    val serverType: ServerType = ServerType.Production,
    val baseUrl: String = System.getProperty(BASE_URL_PROPERTY).orEmpty(),
) {
    companion object {
        const val BASE_URL_PROPERTY = "quasatra.server.baseUrl"
    }
}

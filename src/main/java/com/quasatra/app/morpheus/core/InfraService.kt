package com.quasatra.app.morpheus.core

import com.quasatra.app.morpheus.DCInitInfo
import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.debug.DebuggerStore
import com.quasatra.app.morpheus.httpclient.ktorClient
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.ServerConfig
import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadPageRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadRouteRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadTagRelatedTypeRawData
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The DC API the engine reads its configs from, at [ServerConfig.baseUrl].
 *
 * @param domain the app's current domain, sent in each request's dc-domain header.
 * @param workspaceId the current workspace, sent in the dc-workspace header when known.
 */
class InfraService(
    private val serverConfig: ServerConfig,
    private val cookiesStorage: CookiesStorage,
    private val domain: () -> String,
    private val workspaceId: () -> String?,
) {
    /** The client and the domain it was built for; rebuilt when the domain changes. */
    private var client: Pair<String, HttpClient>? = null

    @Synchronized
    private fun client(): HttpClient {
        val current = domain()
        client?.takeIf { it.first == current }?.let { return it.second }
        client?.second?.close()
        return ktorClient(cookiesStorage, serverConfig, current).also { client = current to it }
    }

    suspend fun getPreInitialInfo(): DCInitInfo =
        json.decodeFromJsonElement(DCInitInfo.serializer(), request(HttpMethod.Get, "/dc/pre-init"))

    suspend fun getInitConfig(): DCReadInitConfigTypeRaw =
        json.decodeFromJsonElement(DCReadInitConfigTypeRaw.serializer(), request(HttpMethod.Get, "/dc/init-config"))

    /** The DC service's extension script, which the extension runner runs; null when it has none. */
    suspend fun getExtensionScript(): String? = (findOrNull("/dc/extension-script") as? JsonPrimitive)?.contentOrNull

    /** Null when the server has no page [pageId]. */
    suspend fun getPageRelatedConfig(pageId: String): DCReadPageRelatedTypeRaw? =
        findOrNull("/dc/pages/${pageId.encodeURLPathPart()}")
            ?.let { json.decodeFromJsonElement(DCReadPageRelatedTypeRaw.serializer(), it) }

    /** The first page tagged [tag]; null when there is none. */
    suspend fun getPageByTag(tag: String): DCReadTagRelatedTypeRawData? =
        findOrNull("/dc/tags/${tag.encodeURLPathPart()}")
            ?.let { json.decodeFromJsonElement(DCReadTagRelatedTypeRawData.serializer(), it) }

    /** The route [path] in [lang] (the server's default language when null); null when unknown. */
    suspend fun getRouteRelatedConfig(path: String, lang: String?): DCReadRouteRelatedTypeRaw? =
        findOrNull("/dc/routes", mapOf("path" to path, "lang" to lang))
            ?.let { json.decodeFromJsonElement(DCReadRouteRelatedTypeRaw.serializer(), it) }

    /**
     * Calls [path] (relative to the base URL) with [method]; [body], when given, is sent as
     * JSON. Returns the answer's JSON; a failed status throws a ResponseException.
     */
    suspend fun request(
        method: HttpMethod,
        path: String,
        query: Map<String, String?> = emptyMap(),
        body: JsonElement? = null,
    ): JsonElement {
        val url = serverConfig.baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        try {
            val response = client().request(url) {
                this.method = method
                expectSuccess = true
                query.forEach { (key, value) -> value?.let { parameter(key, it) } }
                workspaceId()?.let { header("dc-workspace", it) }
                body?.let {
                    contentType(ContentType.Application.Json)
                    setBody(json.encodeToString(JsonElement.serializer(), it))
                }
            }
            val text = response.bodyAsText()
            return if (text.isBlank()) JsonNull else json.parseToJsonElement(text)
        } catch (e: ResponseException) {
            DebuggerStore.getDebugger()?.extract(
                DebugInfo.fromApiError(url, e.message ?: e.toString(), e.response.status.value)
            )
            throw e
        }
    }

    private suspend fun findOrNull(path: String, query: Map<String, String?> = emptyMap()): JsonElement? = try {
        request(HttpMethod.Get, path, query)
    } catch (e: ResponseException) {
        if (e.response.status == HttpStatusCode.NotFound) null else throw e
    }
}

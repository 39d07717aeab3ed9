package com.torlanix.stub.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Stand-in for the shop's servers (REST, GraphQL, the Design Cloud config service and the web pages), which
 * can't be had: one small HTTP server on 127.0.0.1 that answers the endpoints the app's API clients call,
 * working on the shop data of stubs/shop-data.json (read from the class path). Each area of the app installs
 * its endpoints from its own file (see [installers]); the data is kept in memory, so writes such as
 * collecting a coupon last for the life of the server. The same endpoints are served over TLS on a second port
 * (see [secureHost]) for the addresses that the app builds as "https:" + a server path, such as product images;
 * its certificate, for 127.0.0.1, is stubs/shop-server.p12, which the test run's JVM trusts (pom.xml's argLine).
 */
class ShopServer(val data: ShopData = ShopData.load()) {

    /** A request as a handler sees it. */
    class Request(
        val method: String,
        val path: String,
        val pathParams: Map<String, String>,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
    ) {
        val json: JsonElement by lazy { Json.parseToJsonElement(body.ifBlank { "{}" }) }

        /** The request's cookies, from its Cookie header. */
        val cookies: Map<String, String> by lazy {
            headers["cookie"].orEmpty().split(';').mapNotNull {
                val pair = it.trim().split('=', limit = 2)
                if (pair.size == 2) pair[0] to pair[1] else null
            }.toMap()
        }
    }

    /** An answer: JSON unless [contentType] says otherwise; [bytes] for binary bodies (images). */
    class Response(
        val status: Int,
        val body: String,
        val contentType: String = "application/json; charset=utf-8",
        val bytes: ByteArray = body.encodeToByteArray(),
        /** Extra headers, e.g. Set-Cookie. */
        val headers: Map<String, String> = emptyMap(),
    ) {
        companion object {
            fun json(element: JsonElement, status: Int = 200) = Response(status, element.toString())
            fun html(text: String) = Response(200, text, "text/html; charset=utf-8")
            fun notFound(what: String) = Response(404, JsonObject(mapOf("message" to Json.parseToJsonElement("\"$what not found\""))).toString())
        }
    }

    private class Route(val method: String, val pattern: List<String>, val handler: (Request) -> Response)

    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    private var secure: HttpsServer? = null

    /** Adds an endpoint; [pattern] segments written `{name}` match any segment and reach the handler by name. */
    fun route(method: String, pattern: String, handler: (Request) -> Response) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    init {
        installers.forEach { it(this) }
    }

    /** The address the app is pointed at, e.g. `http://127.0.0.1:41234`. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    /** The TLS listener's host and port, e.g. `127.0.0.1:41235`, for addresses the app prefixes with "https:". */
    val secureHost: String
        get() = "127.0.0.1:${secure!!.address.port}"

    /** Starts listening on 127.0.0.1, on a free port unless [port] is given, and over TLS on another free port. */
    fun start(port: Int = 0): ShopServer {
        server = listen(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
        secure = listen(HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tlsContext())
        })
        return this
    }

    private fun <T : HttpServer> listen(http: T): T {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        // Requests are answered on a pool: one connection that never completes its request (e.g. an https client
        // waiting for a TLS answer) must not hold up the others.
        http.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.start()
        return http
    }

    private fun tlsContext(): SSLContext {
        val password = "shop-server".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        ShopServer::class.java.classLoader.getResourceAsStream("shop-server.p12")!!.use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        return SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
    }

    fun stop() {
        server?.stop(0)
        secure?.stop(0)
        server = null
        secure = null
    }

    private fun answer(exchange: HttpExchange) {
        val segments = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val pair = it.split('=', limit = 2)
            URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val response = routes.firstNotNullOfOrNull { route ->
            match(route, exchange.requestMethod, segments)?.let { params ->
                route.handler(Request(exchange.requestMethod, exchange.requestURI.path, params, query, headers, body))
            }
        } ?: Response.notFound(exchange.requestURI.path)
        val bytes = response.bytes
        exchange.responseHeaders.add("Content-Type", response.contentType)
        response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun match(route: Route, method: String, segments: List<String>): Map<String, String>? {
        if (route.method != method || route.pattern.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        route.pattern.zip(segments).forEach { (pattern, segment) ->
            when {
                pattern.startsWith("{") -> params[pattern.trim('{', '}')] = segment
                pattern != segment -> return null
            }
        }
        return params
    }

    companion object {
        /** Each area's endpoints, installed into every server. */
        private val installers: List<(ShopServer) -> Unit> = listOf(::installShopRoutes, ::installDcEndpoints, ::installToolboxRoutes, ::installSidebarRoutes, ::installDcAppRoutes, ::installInfoHotRoutes, ::installCategoryRoutes, ::installSearchRoutes, ::installSettingsRoutes, ::installNotifyRoutes, ::installFanPageRoutes, ::installCmsRoutes, ::installLoginRoutes, ::installShoppingCartRoutes, ::installCouponRoutes, ::installProductRoutes, ::installDcSkuRoutes, ::installSidebarRestRoutes, ::installCouponProductRoutes)
    }
}

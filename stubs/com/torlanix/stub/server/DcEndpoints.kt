package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * Stand-in for the Design Cloud config service that the DC engine's InfraService calls: the app's
 * init config, pages by id, routes by path and language, pages by tag, and the product list the
 * pages' HTTP-client processors read. Works on the "dc" section of the shop data:
 * - "available": false makes every DC endpoint answer 503 (the service is down);
 * - "initConfig": the theme (its "preload" names processors), the workspace and the scaffold;
 * - "pages", "routes": lists; a route names its page by "pageId";
 * - "components", "templates", "processors": entries by id that pages, components and the theme
 *   refer to. Each answer carries in "deps" every entry it refers to, directly or through others,
 *   each marked with its "kind";
 * - "products": the products of GET /dc/products;
 * - "extensionScript": the lines of the service's extension script (JavaScript that the app runs on page and
 *   component configs for the audience), GET /dc/extension-script as one JSON string; none: 404.
 * The server's own images ("/images/...") in a page answer are given as the app takes DC image addresses: scheme-less
 * ("https:" is put in front), on this server's TLS port.
 */
internal fun installDcEndpoints(server: ShopServer) {
    val data = server.data

    fun dc(): JsonObject = data["dc"] as? JsonObject ?: JsonObject(emptyMap())

    fun images(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { images(it.value) })
        is JsonArray -> JsonArray(element.map(::images))
        is JsonPrimitive -> if (element.isString && element.content.startsWith("/images/")) JsonPrimitive("//" + server.secureHost + element.content) else element
    }

    fun unavailable(): ShopServer.Response? =
        if ((dc()["available"] as? JsonPrimitive)?.booleanOrNull == false) ShopServer.Response(503, """{"message":"DC service unavailable"}""") else null

    server.route("GET", "/dc/init-config") { _ ->
        unavailable() ?: run {
            val initConfig = dc()["initConfig"] as? JsonObject ?: return@run ShopServer.Response.notFound("init config")
            val preload = (initConfig["theme"] as? JsonObject)?.ids("preload").orEmpty()
            ShopServer.Response.json(JsonObject(initConfig + ("deps" to DepsCollector(dc()).apply { processors(preload) }.deps())))
        }
    }

    server.route("GET", "/dc/pages/{id}") { request ->
        unavailable() ?: dc().list("pages").firstOrNull { it.text("id") == request.pathParams["id"] }
            ?.let { ShopServer.Response.json(images(pageAnswer(dc(), it, route = null))) }
            ?: ShopServer.Response.notFound("page ${request.pathParams["id"]}")
    }

    // The page of the first page (by id) that has the tag.
    server.route("GET", "/dc/tags/{tag}") { request ->
        unavailable() ?: dc().list("pages").sortedBy { it.text("id") }
            .firstOrNull { page -> request.pathParams["tag"] in page.ids("tags").orEmpty() }
            ?.let { ShopServer.Response.json(images(pageAnswer(dc(), it, route = null))) }
            ?: ShopServer.Response.notFound("page tagged ${request.pathParams["tag"]}")
    }

    // The route with the path in the asked language, else in the default language, else any.
    server.route("GET", "/dc/routes") { request ->
        unavailable() ?: run {
            val path = request.query["path"] ?: return@run ShopServer.Response(400, """{"message":"path is required"}""")
            val candidates = dc().list("routes").filter { it.text("path") == path }
            val route = candidates.firstOrNull { it.text("lang") == request.query["lang"] }
                ?: candidates.firstOrNull { it.text("lang") == dc().text("defaultLang") }
                ?: candidates.firstOrNull()
                ?: return@run ShopServer.Response.notFound("route $path")
            val page = dc().list("pages").firstOrNull { it.text("id") == route.text("pageId") }
                ?: return@run ShopServer.Response.notFound("page of route $path")
            ShopServer.Response.json(images(pageAnswer(dc(), page, route)))
        }
    }

    server.route("GET", "/dc/extension-script") { _ ->
        unavailable() ?: (dc()["extensionScript"] as? JsonArray)
            ?.let { lines -> ShopServer.Response.json(JsonPrimitive(lines.joinToString("\n") { (it as JsonPrimitive).content })) }
            ?: ShopServer.Response.notFound("extension script")
    }

    // Products filtered by categoryId and keyword, sorted by a field (sort, order=asc|desc) and
    // paged (page from 1, pageSize).
    server.route("GET", "/dc/products") { request ->
        unavailable() ?: run {
            val keyword = request.query["keyword"]?.lowercase()
            val filtered = dc().list("products")
                .filter { product -> request.query["categoryId"]?.let { product.text("categoryId") == it } ?: true }
                .filter { product -> keyword?.let { product.text("name").orEmpty().lowercase().contains(it) } ?: true }
            val sortField = request.query["sort"]
            val sorted = if (sortField == null) filtered else {
                val byField = compareBy<JsonObject>(
                    { (it[sortField] as? JsonPrimitive)?.doubleOrNull },
                    { it.text(sortField) },
                )
                filtered.sortedWith(if (request.query["order"] == "desc") byField.reversed() else byField)
            }
            val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val pageSize = request.query["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            ShopServer.Response.json(
                JsonObject(
                    mapOf(
                        "total" to JsonPrimitive(sorted.size),
                        "page" to JsonPrimitive(page),
                        "items" to JsonArray(sorted.drop((page - 1) * pageSize).take(pageSize)),
                    )
                )
            )
        }
    }
}

/**
 * A page answer: the page (without its tags), the route when fetched by one, and the deps they
 * refer to.
 */
private fun pageAnswer(dc: JsonObject, page: JsonObject, route: JsonObject?): JsonObject {
    val collector = DepsCollector(dc)
    collector.processors(page.ids("preload").orEmpty())
    collector.components(page.ids("component").orEmpty())
    val answer = mutableMapOf<String, JsonElement>("page" to JsonObject(page - "tags"))
    route?.let {
        collector.processors(it.ids("preload").orEmpty())
        answer["route"] = JsonObject(it - "pageId")
    }
    answer["deps"] = collector.deps()
    return JsonObject(answer)
}

/**
 * Gathers the entries an answer refers to: components with their templates, processors and the
 * components their templates' nodes name, recursively.
 */
private class DepsCollector(private val dc: JsonObject) {
    private val deps = linkedMapOf<String, JsonElement>()

    fun processors(ids: List<String>) = ids.forEach { add(it, "processors", "processor") }

    fun components(ids: List<String>) {
        ids.forEach { id ->
            if (id in deps) return@forEach
            val component = add(id, "components", "component") ?: return@forEach
            processors(component.ids("processorIds").orEmpty())
            val templateId = component.text("templateId") ?: return@forEach
            val template = add(templateId, "templates", "template") ?: return@forEach
            val content = template["content"] as? JsonObject ?: return@forEach
            components(content.values.mapNotNull { (it as? JsonObject)?.text("componentId") })
        }
    }

    fun deps(): JsonObject = JsonObject(deps)

    private fun add(id: String, collection: String, kind: String): JsonObject? {
        (deps[id] as? JsonObject)?.let { return it }
        val entry = (dc[collection] as? JsonObject)?.get(id) as? JsonObject ?: return null
        return JsonObject(entry + ("kind" to JsonPrimitive(kind))).also { deps[id] = it }
    }
}

/** The objects of the array under [key]. */
private fun JsonObject.list(key: String): List<JsonObject> = (this[key] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

/** The strings of the array under [key], or null. */
private fun JsonObject.ids(key: String): List<String>? =
    (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }

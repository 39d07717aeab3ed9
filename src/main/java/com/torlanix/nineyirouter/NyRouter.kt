package com.torlanix.nineyirouter

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.torlanix.nineyirouter.airport.RouteInterceptor
import com.torlanix.nineyirouter.routeargs.RouteArgument
import org.xmlpull.v1.XmlPullParser

/**
 * Entry point of the router: builds [RouteMeta]s for route names (R.string.routingXxx) and fragment keys, and
 * resolves them through the route table res/xml/routing_router.xml.
 */
object NyRouter {

    /**
     * One row of the route table: an activity or a fragment, by class name, optionally reachable by a link path
     * (`{name}` segments are arguments), the interceptors it runs and the arguments a link fills in.
     */
    internal class RouteEntry(
        val name: String,
        val className: String,
        val isActivity: Boolean,
        val path: String?,
        val interceptors: List<String>,
        val arguments: MutableList<RouteArgument> = mutableListOf(),
    )

    private var table: List<RouteEntry>? = null
    private val atlasEntries = mutableListOf<RouteEntry>()
    private val interceptorInstances = mutableMapOf<String, RouteInterceptor>()

    fun build(@StringRes route: Int): RouteMeta = RouteMeta(route, null, 0)

    /** A fragment route by its key (a fragment class name or an entry key) shown in [contentId]. */
    fun buildFragment(key: String, @IdRes contentId: Int): RouteMeta = RouteMeta(0, key, contentId)

    /**
     * The route of a link whose path matches a table row's path, with the row's arguments filled from the path's
     * `{name}` segments and the query; null when no row matches or a required argument is missing or malformed.
     */
    fun buildByPath(context: Context, uri: Uri): RouteMeta? {
        val segments = uri.pathSegments
        for (entry in entries(context) + atlasEntries) {
            val pattern = entry.path?.trim('/')?.split('/') ?: continue
            if (pattern.size != segments.size) continue
            val values = mutableMapOf<String, String>()
            val matches = pattern.indices.all { i ->
                val part = pattern[i]
                if (part.startsWith("{")) values[part.trim('{', '}')] = segments[i]
                part.startsWith("{") || part.equals(segments[i], ignoreCase = true)
            }
            if (!matches) continue
            val args = Bundle()
            try {
                entry.arguments.forEach { it.addToBundle(args, values[it.getArgName()] ?: uri.getQueryParameter(it.getArgName())) }
            } catch (e: IllegalArgumentException) {
                return null
            }
            return RouteMeta(0, entry.name, 0).withInfo { withArgs { args } }
        }
        return null
    }

    internal fun find(context: Context, name: String): RouteEntry? =
        (entries(context) + atlasEntries).firstOrNull { it.name == name || it.className == name }

    /** Adds a module's own routes (activities) to the route table's. */
    @Synchronized
    fun addRouteAtlas(atlas: CustomRouteAtlas) {
        atlas.activityRoutes().forEach { atlasEntries += RouteEntry(it.route, it.className, true, it.path, emptyList()) }
    }

    /** The interceptors that take [route] (a row [entry]), made once per class of the table. */
    internal fun interceptorsFor(context: Context, route: RouteMeta, entry: RouteEntry): List<RouteInterceptor> =
        entries(context).flatMap { it.interceptors }.distinct()
            .map { name -> interceptorInstances.getOrPut(name) { Class.forName(name).getDeclaredConstructor().newInstance() as RouteInterceptor } }
            .filter { interceptor -> interceptor.shouldIntercept(route) { interceptor.javaClass.name in entry.interceptors } }

    /** Reads the table once; rows are `<activity|fragment route= name= path= interceptors=>` with `<argument>`s. */
    private fun entries(context: Context): List<RouteEntry> = table ?: synchronized(this) {
        val rows = mutableListOf<RouteEntry>()
        context.resources.getXml(R.xml.routing_router).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name == "router") continue
                if (parser.name == "argument") {
                    val default = parser.getAttributeValue(null, "defaultValue")
                    rows.last().arguments += RouteArgument(
                        parser.getAttributeValue(null, "argsType"), context.packageName,
                        parser.getAttributeBooleanValue(null, "nullable", false),
                        default, default != null, parser.getAttributeValue(null, "argsName"),
                    )
                } else {
                    rows += RouteEntry(
                        parser.getAttributeValue(null, "route"),
                        parser.getAttributeValue(null, "name"),
                        parser.name == "activity",
                        parser.getAttributeValue(null, "path"),
                        parser.getAttributeValue(null, "interceptors")?.split(',')?.map { it.trim() }.orEmpty(),
                    )
                }
            }
        }
        rows.also { table = it }
    }
}

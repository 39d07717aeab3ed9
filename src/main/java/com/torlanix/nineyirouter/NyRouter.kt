package com.torlanix.nineyirouter

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import org.xmlpull.v1.XmlPullParser

/**
 * Entry point of the router: builds [RouteMeta]s for route names (R.string.routingXxx) and fragment keys, and
 * resolves them through the route table res/xml/routing_router.xml.
 */
object NyRouter {

    /** One row of the route table: an activity or a fragment, by class name, optionally reachable by a link path. */
    internal class RouteEntry(val name: String, val className: String, val isActivity: Boolean, val path: String?)

    private var table: List<RouteEntry>? = null
    private val atlasEntries = mutableListOf<RouteEntry>()

    fun build(@StringRes route: Int): RouteMeta = RouteMeta(route, null, 0)

    /** A fragment route by its key (a fragment class name or an entry key) shown in [contentId]. */
    fun buildFragment(key: String, @IdRes contentId: Int): RouteMeta = RouteMeta(0, key, contentId)

    /** The route whose table row has this link [path], or null. */
    fun buildByPath(context: Context, path: String): RouteMeta? =
        (entries(context) + atlasEntries).firstOrNull { it.path != null && it.path.equals(path.trimEnd('/'), ignoreCase = true) }
            ?.let { RouteMeta(0, it.name, 0) }

    internal fun find(context: Context, name: String): RouteEntry? =
        (entries(context) + atlasEntries).firstOrNull { it.name == name || it.className == name }

    /** Adds a module's own routes (activities) to the route table's. */
    @Synchronized
    fun addRouteAtlas(atlas: CustomRouteAtlas) {
        atlas.activityRoutes().forEach { atlasEntries += RouteEntry(it.route, it.className, true, it.path) }
    }

    /** Reads the table once; rows are `<activity|fragment route= name= path=/>`. */
    private fun entries(context: Context): List<RouteEntry> = table ?: synchronized(this) {
        val rows = mutableListOf<RouteEntry>()
        context.resources.getXml(R.xml.routing_router).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name != "router") {
                    rows += RouteEntry(
                        parser.getAttributeValue(null, "route"),
                        parser.getAttributeValue(null, "name"),
                        parser.name == "activity",
                        parser.getAttributeValue(null, "path"),
                    )
                }
            }
        }
        rows.also { table = it }
    }
}

package com.torlanix.nineyirouter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.torlanix.nineyirouter.exception.NoRouteFoundException
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A route to one destination: a route name resource ([routeRes]) or a key, its arguments and how to open it.
 * Parcelable, so a route can travel as an argument of another (e.g. the page to open after login).
 */
@Parcelize
class RouteMeta(
    private val routeRes: Int,
    private val key: String?,
    private val contentId: Int,
) : Parcelable {

    @IgnoredOnParcel
    private val info = RouteInfo()

    fun withInfo(block: RouteInfo.() -> Unit): RouteMeta = apply { info.block() }

    /** The route name (or key) as the route table knows it. */
    fun getDestinationName(context: Context): String = key ?: context.getString(routeRes)

    /** Opens the destination: an activity is started, a fragment replaces the container of the current activity. */
    fun navigate(context: Context) {
        val name = getDestinationName(context)
        val entry = NyRouter.find(context, name) ?: throw NoRouteFoundException("no route for $name")
        val args = info.args?.invoke() ?: Bundle()
        if (entry.isActivity) {
            val intent = Intent().setClassName(context.packageName, entry.className).putExtras(args)
            intent.addFlags(info.activityNavigator.flags)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            val activity = context as FragmentActivity
            val fragment = activity.supportFragmentManager.fragmentFactory.instantiate(activity.classLoader, entry.className)
            fragment.arguments = args
            activity.supportFragmentManager.beginTransaction()
                .replace(contentId, fragment)
                .addToBackStack(name)
                .commit()
        }
    }
}

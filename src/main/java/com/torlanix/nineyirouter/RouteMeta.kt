package com.torlanix.nineyirouter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.TorlaNixApp
import com.torlanix.nineyirouter.airport.RouteInterceptor
import com.torlanix.nineyirouter.exception.NoRouteFoundException
import com.torlanix.nineyirouter.navigator.FragmentNavigator
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A route to one destination: a route name resource ([routeRes]) or a key, its arguments and how to open it.
 * Parcelable, so a route can travel as an argument of another (e.g. the page to open after login); its
 * arguments travel with it, built when its info is set.
 */
@Parcelize
class RouteMeta(
    private val routeRes: Int,
    private val key: String?,
    private val contentId: Int,
    private var parcelledArgs: Bundle? = null,
) : Parcelable {

    @IgnoredOnParcel
    private var arrival: EmptyRouteCallBack? = null

    @IgnoredOnParcel
    private val info = RouteInfo().apply { parcelledArgs?.let { args -> withArgs { args } } }

    fun withInfo(block: RouteInfo.() -> Unit): RouteMeta = apply {
        info.block()
        parcelledArgs = info.args?.invoke()
    }

    /** Shows a fragment route in the current activity's content view, replacing the fragment there. */
    fun withDefaultContainer(): RouteMeta = withInfo { fragment { setContainerId(FragmentNavigator.DEFAULT_CONTAINER) } }

    /** The route name (or key) as the route table knows it. */
    fun getDestinationName(): String = key ?: TorlaNixApp.getAppContext().getString(routeRes)

    /** The arguments the route opens with. */
    fun getArgs(): Bundle = info.args?.invoke() ?: Bundle()

    /**
     * Opens the destination once every interceptor that takes the route lets it through: an activity is started;
     * a fragment replaces [contentId] of the current activity, or opens in a [RouteFragmentActivity] without one.
     */
    fun navigate(context: Context?) {
        context ?: return
        val name = getDestinationName()
        val entry = NyRouter.find(context, name) ?: throw NoRouteFoundException("no route for $name")
        proceed(context, entry, NyRouter.interceptorsFor(context, this, entry))
    }

    /** Opens the destination as [navigate] does; [callback] hears once it is open (not when an interceptor stops it). */
    fun navigate(context: Context?, callback: EmptyRouteCallBack) {
        arrival = callback
        navigate(context)
    }

    /** Opens the destination from [context], as [navigate] does; nothing without a context. */
    fun open(context: Context?) {
        context?.let(::navigate)
    }

    /** Starts this activity route from [fragment] for a result ([requestCode]); no interceptors run. */
    fun startForResult(fragment: Fragment, requestCode: Int) {
        val context = fragment.requireContext()
        val name = getDestinationName()
        val entry = NyRouter.find(context, name) ?: throw NoRouteFoundException("no route for $name")
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(Intent().setClassName(context.packageName, entry.className).putExtras(getArgs()), requestCode)
    }

    private fun proceed(context: Context, entry: NyRouter.RouteEntry, interceptors: List<RouteInterceptor>) {
        val next = interceptors.firstOrNull() ?: return open(context, entry)
        next.intercept(this, object : InterceptorCallback {
            override fun onContinue(route: RouteMeta) = route.proceed(context, entry, interceptors.drop(1))

            override fun onInterrupt(exception: Throwable?) {
                Log.i("NyRouter", "${entry.name} stopped by ${next.javaClass.simpleName}", exception)
            }
        })
    }

    private fun open(context: Context, entry: NyRouter.RouteEntry) {
        val args = getArgs()
        val contentId = contentId.takeIf { it != 0 } ?: info.fragmentNavigator.containerId
        if (entry.isActivity || contentId == 0 || context !is FragmentActivity) {
            val intent = if (entry.isActivity) {
                Intent().setClassName(context.packageName, entry.className).putExtras(args)
            } else {
                Intent(context, RouteFragmentActivity::class.java)
                    .putExtra(RouteFragmentActivity.EXTRA_FRAGMENT, entry.className)
                    .putExtra(RouteFragmentActivity.EXTRA_ARGS, args)
            }
            intent.addFlags(info.activityNavigator.flags)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val requestCode = info.activityNavigator.requestCode
            @Suppress("DEPRECATION")
            if (requestCode >= 0 && context is Activity) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
            if (info.activityNavigator.enterAnim != 0 && context is Activity) {
                @Suppress("DEPRECATION")
                context.overridePendingTransition(info.activityNavigator.enterAnim, info.activityNavigator.exitAnim)
            }
        } else {
            val fragment = context.supportFragmentManager.fragmentFactory.instantiate(context.classLoader, entry.className)
            fragment.arguments = args
            context.supportFragmentManager.beginTransaction()
                .replace(contentId, fragment)
                .addToBackStack(entry.name)
                .commit()
        }
        arrival?.onArrival(this)
    }
}

package com.torlanix.base.router.args

import android.os.Bundle
import androidx.core.os.bundleOf
import com.torlanix.R
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The DC web page screen's arguments: the page it opens ([openTarget]) and whether it shows the bottom bar. */
class LegacyDcWebArgs(private val openTarget: String, private val isBottomBarEnable: Boolean?) : RouteArgs {
    fun getOpenTarget() = openTarget

    fun getIsBottomBarEnable() = isBottomBarEnable

    fun toBundle(): Bundle = bundleOf(KEY_OPEN_TARGET to openTarget, KEY_BOTTOM_BAR to isBottomBarEnable)

    companion object {
        private const val KEY_OPEN_TARGET = "openTarget"
        const val KEY_BOTTOM_BAR = "isBottomBarEnable"

        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(args: Bundle) = LegacyDcWebArgs(args.getString(KEY_OPEN_TARGET).orEmpty(), args.get(KEY_BOTTOM_BAR) as? Boolean)
    }
}

object LegacyDcWebEntryUtils {
    /** The DC web page screen on [url] (a staff board, a DC page); [isBottomBarEnable] null: without the bottom bar. */
    @JvmStatic
    fun createRoute(destinations: NyRouteDestinations, url: String, isBottomBarEnable: Boolean?): RouteMeta =
        NyRouter.build(R.string.routingLegacyDcWebView).withInfo { withArgs { LegacyDcWebArgs(url, isBottomBarEnable).toBundle() } }
}

package com.torlanix.base.router.args

import android.os.Bundle
import androidx.core.os.bundleOf
import com.quasatra.app.androiduicore.presentation.DCViewModelArgs
import com.torlanix.nineyirouter.routeargs.RouteArgs
import com.torlanix.quasatra.QuasaTraAppProvider

/** The DC page screen's argument: the DC route it shows ([routeUrl]; null: the DC home page). */
class QuasaTraActivityArgs(private val routeUrl: String?) : RouteArgs {

    /** The screen's view model: its route, in a body view of its own on the engine's scaffold. */
    val viewModelArgs: DCViewModelArgs
        get() {
            val route = routeUrl ?: QuasaTraAppProvider.getInitInfo()?.homePageMeta?.homePagePath ?: "/"
            return DCViewModelArgs(route, "quasaTra:$route")
        }

    fun toBundle(): Bundle = bundleOf(KEY to routeUrl)

    companion object {
        private const val KEY = "routeUrl"

        @JvmStatic
        fun fromBundle(args: Bundle) = QuasaTraActivityArgs(args.getString(KEY))
    }
}

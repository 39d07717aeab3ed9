package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteArgs

/**
 * The referee store list's argument: [selectLocationOnly] picks a store to list its employees (the shop has
 * referee employees) instead of binding the store itself.
 */
class LocationRefereeListFragmentArgs(private val selectLocationOnly: Boolean) : RouteArgs {
    fun isSelectLocationOnly() = selectLocationOnly

    fun toBundle(): Bundle = Bundle().apply { putBoolean(KEY, selectLocationOnly) }

    companion object {
        private const val KEY = "isSelectLocationOnly"

        @JvmStatic
        fun fromBundle(args: Bundle) = LocationRefereeListFragmentArgs(args.getBoolean(KEY))
    }
}

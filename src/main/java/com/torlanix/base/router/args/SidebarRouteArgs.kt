package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteArgs

/** The store list's argument: how the shop lists its stores ([locationListMode], NyConfigV2.getLocationListMode()). */
class O2OLocationListFragmentArgs(val locationListMode: String) : RouteArgs {
    fun toBundle(): Bundle = Bundle().apply { putString(KEY, locationListMode) }

    companion object {
        private const val KEY = "locationListMode"

        @JvmStatic
        fun fromBundle(args: Bundle) = O2OLocationListFragmentArgs(args.getString(KEY).orEmpty())
    }
}

/** The phone verification's argument: [isFromLogin] when it follows a login (else a member verifies from a screen). */
class VerifyPhoneOnlyActivityArgs(val isFromLogin: Boolean) : RouteArgs {
    fun toBundle(): Bundle = Bundle().apply { putBoolean("isFromLogin", isFromLogin) }
}

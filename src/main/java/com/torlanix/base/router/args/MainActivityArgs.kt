package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteArgs

/** The home page's route arguments: it takes none. */
class MainActivityArgs : RouteArgs {
    fun toBundle() = Bundle()
}

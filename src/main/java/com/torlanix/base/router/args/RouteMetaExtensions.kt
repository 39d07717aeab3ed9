package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The route of entry [key] with [args] (the same as [ContentRedirectUtils.toRouteMeta]). */
fun NyRouteDestinations.toRouteMeta(key: String, args: Bundle): RouteMeta = ContentRedirectUtils.toRouteMeta(this, key, args)

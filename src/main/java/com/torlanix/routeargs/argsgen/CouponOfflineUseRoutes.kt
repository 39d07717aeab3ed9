package com.torlanix.routeargs.argsgen

import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** A member's coupon used in a store, as [args] say. */
fun NyRouteDestinations.couponOfflineUseRoute(args: CouponOfflineUseActivityArgs): RouteMeta =
    NyRouter.buildFragment("com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseFragment", 0).withInfo { withArgs { args.toBundle() } }

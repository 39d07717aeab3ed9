package com.torlanix.base.router.args.coupon

import android.content.Context
import android.os.Bundle
import com.torlanix.R
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.router.RoutingNavigator
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.nineyirouter.NyRouter

/** The tabs of the coupon module's main screen. */
enum class CouponMainTabEnum { CouponList }

/** Opens the coupon module's main screen (its route routingCouponMainActivity) on a tab. */
class CouponMainNavigator(private val context: Context) {
    /** The main screen on [tab], its list showing coupons of [couponType] first. */
    fun createNavigator(tab: CouponMainTabEnum, couponType: CouponType): INavigator =
        route(Bundle().apply { putString(ARG_TAB, tab.name); putString(ARG_COUPON_TYPE, couponType.name) })

    /** The main screen on [tab]. */
    fun getNavigator(tab: CouponMainTabEnum): INavigator = route(Bundle().apply { putString(ARG_TAB, tab.name) })

    private fun route(args: Bundle): INavigator = RoutingNavigator(NyRouter.build(R.string.routingCouponMainActivity).withInfo { withArgs { args } })

    companion object {
        const val ARG_TAB = "com.torlanix.coupon.main.tab"
        const val ARG_COUPON_TYPE = "com.torlanix.coupon.main.couponType"
    }
}

package com.torlanix.module.coupon

import android.content.Context
import com.torlanix.base.modulecontract.CouponModule
import com.torlanix.base.modulecontract.ModuleApplication
import com.torlanix.module.coupon.uiv2.main.list.CouponListFragment

/** The coupon module as the app loads it (META-INF/services): the side bar's coupon list is its list fragment. */
class CouponModuleImp : ModuleApplication, CouponModule {
    /** Nothing to set up: the coupon screens read the shop's settings when they open. */
    override fun initialize(context: Context) = Unit

    override fun getCouponListFragmentName(): String = CouponListFragment::class.java.name
}

package com.torlanix.module.coupon.ui.product.di

import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.coupon.service.CouponMainRepo
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.product.CouponProductPresenter

/** One coupon product page's bindings. */
object CouponProductModule {
    /** The page's presenter. Its JVM name is the one of an internal function of module NyCoupon_release, which the factory calls. */
    @JvmStatic
    @JvmName("provideCouponProductPresenter\$NyCoupon_release")
    internal fun provideCouponProductPresenter(
        couponManager: CouponManager,
        compositeDisposableHelper: CompositeDisposableHelper,
        from: String,
        couponId: Long,
        slaveId: Long,
        couponMainRepo: CouponMainRepo,
    ): CouponProductPresenter = CouponProductPresenter(couponManager, compositeDisposableHelper, from, couponId, slaveId, couponMainRepo)
}

package com.torlanix.module.coupon.dagger.qualifier

import javax.inject.Qualifier

/** Names the coupon screens' coupon id. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CouponId

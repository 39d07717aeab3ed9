package com.torlanix.module.coupon.dagger.qualifier

import javax.inject.Qualifier

/** Names the coupon screens' origin (where the coupon was opened from). */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CouponDetailFrom

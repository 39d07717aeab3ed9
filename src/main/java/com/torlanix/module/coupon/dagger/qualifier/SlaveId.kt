package com.torlanix.module.coupon.dagger.qualifier

import javax.inject.Qualifier

/** Names the coupon screens' member coupon (slave) id. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SlaveId

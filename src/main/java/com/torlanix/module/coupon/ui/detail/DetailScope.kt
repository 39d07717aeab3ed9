package com.torlanix.module.coupon.ui.detail

import javax.inject.Scope

/** One coupon detail screen: its view and presenter are made once per injection. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class DetailScope

package com.torlanix.module.coupon.service

import com.torlanix.analytics.AnalyticsManager

/** The coupon screens' analytics. */
class CouponAnalytics {
    /** A coupon's detail was shown, opened from [from]. */
    fun trackDetail(couponId: Long, from: String?) = AnalyticsManager.getInstance().sendScreenView("coupon_detail", from, couponId.toString())
}

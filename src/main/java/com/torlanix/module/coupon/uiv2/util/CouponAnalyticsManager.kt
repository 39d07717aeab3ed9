package com.torlanix.module.coupon.uiv2.util

import android.content.Context
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.module.coupon.uiv2.main.filter.data.CouponFilterOption

/** The coupon list's analytics. */
class CouponAnalyticsManager(private val context: Context) {
    /** The member chose [option] in the coupon list's filter. */
    fun trackFilterOption(option: CouponFilterOption) = AnalyticsManager.getInstance()
        .trackClickEvent(context.getString(com.torlanix.R.string.coupon_list_title), "Filter", option.couponType.name, "CouponList", null, null)
}

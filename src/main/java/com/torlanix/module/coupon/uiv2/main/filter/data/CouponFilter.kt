package com.torlanix.module.coupon.uiv2.main.filter.data

import com.torlanix.data.model.ecoupon.v2.CouponChannel
import com.torlanix.data.model.ecoupon.v2.CouponSort
import com.torlanix.data.model.ecoupon.v2.CouponType

/** The coupon list's filter: coupon type, store ([locationId], 0 = any), channel, category (0 = any) and order. */
data class SelectedCouponFilter(
    val couponType: CouponType = CouponType.ECoupon,
    val locationId: Long = 0L,
    val channel: CouponChannel = CouponChannel.All,
    val categoryId: Long = 0L,
    val sort: CouponSort = CouponSort.UsingCloseToFar,
)

/** One choice of the filter: a coupon type the shop has coupons of. */
data class CouponFilterOption(val couponType: CouponType)

package com.torlanix.base.config

/** The kinds of coupons a member's coupon status is asked for. */
enum class CouponType { All }

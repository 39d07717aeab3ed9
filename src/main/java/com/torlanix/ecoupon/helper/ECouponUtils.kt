package com.torlanix.ecoupon.helper

object ECouponUtils {
    /** A coupon for one sale page. */
    @JvmStatic
    fun isSalePageType(discountTypeDef: String?): Boolean = discountTypeDef == "SalePage"

    /** A coupon for the whole shop. */
    @JvmStatic
    fun isNormalType(discountTypeDef: String?): Boolean = discountTypeDef == "Normal"
}

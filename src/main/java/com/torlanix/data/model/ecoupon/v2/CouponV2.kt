package com.torlanix.data.model.ecoupon.v2

/** What a coupon is for: an order discount, free shipping, a discount in a store, or a gift. */
enum class CouponType {
    ECoupon, Shipping, Store, Gift;

    /** The type as the older collect endpoint names it (the same names). */
    fun toLegacyCouponTypeString(): String = name
}

/** How a coupon is given: collected from the list, or once per install on its first download. */
enum class CouponActType { General, FirstDownload }

/** Where a coupon may be used. */
enum class CouponChannel { All, Online, Offline }

/** Absolute: fixed using dates; Relative: the using period starts when the member collects it. */
enum class CouponDurationType { Absolute, Relative }

/** The order of a coupon list. */
enum class CouponSort { UsingCloseToFar, NewestFirst }

/** A point in time as the coupon API sends it (epoch ms). */
data class CouponDateTime(val timeLong: Long?)

/** A member tier that may collect a coupon. */
data class CouponMemberTier(val id: Long?)

/** A coupon of the shop's coupon list. */
data class Coupon(
    val couponId: Long?,
    val couponType: CouponType?,
    val actType: CouponActType?,
    val durationType: CouponDurationType?,
    val title: String?,
    /** The points the coupon costs; 0 when it is collected free. */
    val exchangePoint: Int? = null,
    val memberTierList: List<CouponMemberTier>?,
    val memberCollectionIdList: List<String>?,
    val usingStartDateTime: CouponDateTime?,
    val usingEndDateTime: CouponDateTime?,
)

/** A coupon the member holds. */
data class MemberCoupon(
    val couponId: Long?,
    val usingStartDateTime: CouponDateTime?,
    val usingEndDateTime: CouponDateTime?,
)

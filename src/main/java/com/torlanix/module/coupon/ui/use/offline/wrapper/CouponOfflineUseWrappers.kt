package com.torlanix.module.coupon.ui.use.offline.wrapper

import android.content.Context
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CouponManager

/** How a store checks a coupon, as the shop's coupon names it: in the app before the staff, by a scan, or not at all. */
enum class LegacyCouponVerificationType {
    App, POSScan, None;

    fun toCouponVerificationType(): CouponVerificationType = when (this) {
        App -> CouponVerificationType.AppConfirm
        POSScan -> CouponVerificationType.PosScan
        None -> CouponVerificationType.Online
    }
}

/** How a store checks a coupon being used. */
enum class CouponVerificationType { AppConfirm, PosScan, Online }

/**
 * The member's coupon ([couponId], the member's [slaveId] of it, of [couponType]) to use in a store ([locationId],
 * null: any) checked by [verificationType]; [isUsed] when it has been used already.
 */
class CouponOfflineUseActivityInfo(
    val couponId: Long,
    val slaveId: Long,
    val couponType: CouponType,
    val locationId: Int?,
    val verificationType: CouponVerificationType,
    val isUsed: Boolean,
)

/** What the in-store use shows: the coupon's [title] and what using it takes ([message]). */
class CouponOfflineUseDisplayData(val title: String, val message: String) {
    companion object {
        fun fromCoupon(coupon: Coupon, context: Context) = CouponOfflineUseDisplayData(
            coupon.title,
            CouponManager.getOfflineUseMessage(context, coupon, coupon.verificationType == LegacyCouponVerificationType.POSScan),
        )
    }
}

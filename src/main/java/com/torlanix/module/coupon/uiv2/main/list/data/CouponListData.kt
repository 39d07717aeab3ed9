package com.torlanix.module.coupon.uiv2.main.list.data

import android.content.Context
import com.torlanix.data.model.ecoupon.v2.Coupon
import com.torlanix.data.model.ecoupon.v2.CouponType
import java.util.Date

/**
 * A coupon of the list with its gates: the member's tier may collect it ([memberLevelValidity]), some are left
 * ([isCouponAvailable]), the member is in one of its member collections ([isMemberCollectionAvailable]);
 * [periodText] is its using period as the list shows it.
 */
data class CouponListApiEntity(
    val coupon: Coupon,
    val memberLevelValidity: Boolean,
    val isCouponAvailable: Boolean,
    val isMemberCollectionAvailable: Boolean,
    val periodText: String = "",
) {
    /** All gates pass: the member may collect it. */
    val isCollectable get() = memberLevelValidity && isCouponAvailable && isMemberCollectionAvailable
}

/** Readies the checked coupons for the list: each gets its using period in the app's date format. */
class CouponListParser(private val context: Context) {
    fun parse(entities: List<CouponListApiEntity>): List<CouponListApiEntity> {
        val format = android.text.format.DateFormat.getDateFormat(context)
        fun date(time: Long?) = time?.takeIf { it > 0 }?.let { format.format(Date(it)) }
        return entities.map { entity ->
            val start = date(entity.coupon.usingStartDateTime?.timeLong)
            val end = date(entity.coupon.usingEndDateTime?.timeLong)
            entity.copy(periodText = if (start != null && end != null) context.getString(com.torlanix.R.string.coupon_list_period, start, end) else "")
        }
    }
}

/** How collecting a coupon ended. */
sealed class CollectingStatus {
    /** Collected: [slaveId] is the member's coupon (0 for a first-download coupon), usable from [usingStartTime]. */
    class Success(val message: String, val couponType: CouponType?, val couponId: Long, val slaveId: Long, val usingStartTime: Long) : CollectingStatus()
    class Fail(val reason: String) : CollectingStatus()

    /** A first-download coupon outside its time: the install's first download and the coupon's window. */
    class FirstDownloadInvalid(val firstDownloadDateTime: Long, val couponStartTime: Long, val couponEndTime: Long) : CollectingStatus()

    /** This install took its first-download coupon already, at [alreadyCollectTime]. */
    class FirstDownloadAlreadyCollected(val firstDownloadDateTime: Long, val alreadyCollectTime: Long) : CollectingStatus()
}

/** The result of collecting a coupon with the member coupon's id and using period. */
data class CollectingCouponApiEntity(
    val collectingStatus: CollectingStatus,
    val couponId: Long,
    val couponSlaveId: Long,
    val usingStartTime: Long,
    val usingEndTime: Long,
)

package com.torlanix.module.coupon.model

import com.torlanix.data.model.newo2o.LocationListDataList
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType

/** A coupon as a member sees it: what it is, and what the member can do with it now ([status]). */
class Coupon(
    val id: Long,
    val slaveId: Int,
    val title: String,
    val description: String,
    val isShippingCoupon: Boolean,
    val exchangePoint: Int,
    var status: Status?,
    private val exchangeRecordId: Long,
    val isFirstDownload: Boolean = false,
    val verificationType: LegacyCouponVerificationType = LegacyCouponVerificationType.None,
    /** Opened where it is not collected or exchanged (the shopping cart's coupons): its page offers no action. */
    val isActionHidden: Boolean = false,
) {
    /** The member's states of a coupon. */
    enum class Status {
        COLLECTED, EXCHANGED, AVAILABLE, CAN_POINT_EXCHANGE, UNQUALIFIED, UNKNOWN, FIRST_DOWNLOAD_NOT_QUALIFIED,
        FIRST_DOWNLOAD_DEVICE_COLLECTED, COUPON_CANNOT_GET_POINT_INFO, PRE_LOAD, NO_MORE_COUPONS, POINT_NOT_ENOUGH,
        BEFORE_COLLECT_TIME, BEFORE_USE_TIME, AFTER_USE_TIME, AFTER_COLLECT_TIME, USED,
    }

    var exchangeLocation: LocationListDataList? = null
    var exchangeId: Long = 0
    var isOfflineExchange = false
    var isOnlineExchange = false
    var salePageId: String = ""

    val isECoupon: Boolean get() = !isShippingCoupon
    val isUsed: Boolean get() = status == Status.USED
    val isExpired: Boolean get() = status == Status.AFTER_COLLECT_TIME || status == Status.AFTER_USE_TIME
    val isSoldOut: Boolean get() = status == Status.NO_MORE_COUPONS

    fun getCouponId(): Long = id

    fun getExchangeLocationId(): Int? = exchangeLocation?.LocationId

    fun getExchangeRecordId(): Long = exchangeRecordId
}

package com.torlanix.module.coupon.service

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.torlanix.data.model.ecoupon.ECouponDetail
import com.torlanix.data.model.ecoupon.ECouponMemberECouponStatusList
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import java.util.Date

/** Makes a member's [Coupon] from the shop's coupon and the member's side of it. */
class CouponManager {
    /** Where a coupon exchanged for points is used: online or in a store. */
    enum class CouponExchangeChannel { Online, Offline }

    /**
     * The coupon's status at [now]: a points coupon is exchanged, affordable or not; another is used, collected,
     * out of its collection window, gone or there to collect. [from], the pair and [shopIds] are where it was opened
     * and which shops take it (shown with it).
     */
    fun createCoupon(
        detail: ECouponDetail,
        status: ECouponMemberECouponStatusList,
        now: Date,
        from: String?,
        pairFirst: String?,
        pairSecond: String?,
        shopIds: List<String>,
    ): Coupon {
        val time = now.time
        val state = when {
            detail.ExchangePoint > 0 && status.ExchangeRecordId > 0 -> Coupon.Status.EXCHANGED
            status.IsUsed -> Coupon.Status.USED
            status.IsCollected -> Coupon.Status.COLLECTED
            time < detail.StartDateTime -> Coupon.Status.BEFORE_COLLECT_TIME
            time > detail.EndDateTime -> Coupon.Status.AFTER_COLLECT_TIME
            detail.RemainingQty <= 0 -> Coupon.Status.NO_MORE_COUPONS
            detail.ExchangePoint > 0 && status.IsLogin && status.MemberPoints < detail.ExchangePoint -> Coupon.Status.POINT_NOT_ENOUGH
            detail.ExchangePoint > 0 -> Coupon.Status.CAN_POINT_EXCHANGE
            else -> Coupon.Status.AVAILABLE
        }
        val shops = if (shopIds.isEmpty()) "" else "\n" + shopIds.joinToString()
        val pair = listOfNotNull(pairFirst, pairSecond).joinToString(" / ").let { if (it.isEmpty()) "" else "\n$it" }
        return Coupon(
            detail.Id, status.SlaveId.toInt(), detail.Title, detail.Description + pair + shops,
            detail.TypeDef == "Shipping", detail.ExchangePoint, state, status.ExchangeRecordId, detail.ActType == "FirstDownload",
            LegacyCouponVerificationType.entries.firstOrNull { it.name == detail.VerificationType } ?: LegacyCouponVerificationType.None,
            from == "arg_from_shopping_cart_ecoupon",
        )
    }

    /** A message with an OK button that runs [onOk]. */
    fun createAlertDialog(context: Context?, message: String, onOk: (DialogInterface, Int) -> Unit): Dialog =
        AlertDialog.Builder(requireNotNull(context)).setMessage(message).setPositiveButton(com.torlanix.R.string.ok, onOk).create()

    companion object {
        /** The channel named [value]. */
        @JvmStatic
        fun getExchangeChannel(value: String): CouponExchangeChannel = CouponExchangeChannel.valueOf(value)

        /** What using [coupon] in a store takes: the cashier scans it ([isPosScan]) or the staff watch it used. */
        @JvmStatic
        fun getOfflineUseMessage(context: Context, coupon: Coupon, isPosScan: Boolean): String =
            context.getString(if (isPosScan) R.string.coupon_offline_use_scan_msg else R.string.coupon_offline_use_app_msg, coupon.title)
    }
}

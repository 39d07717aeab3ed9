/*
 * Pairs the coupon detail screen's presenter, which loads a coupon and collects, exchanges or
 * refunds it, with the view that shows the coupon and reports each of those actions through a
 * success or a fail callback.
 */
package com.torlanix.module.coupon.ui.detail

import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CouponManager
import java.math.BigDecimal

/** The coupon detail screen and its presenter. */
interface DetailContract {
    interface Presenter {
        fun loadDetail()
        fun collectCoupon(coupon: Coupon)
        fun exchangeCoupon(coupon: Coupon, channel: CouponManager.CouponExchangeChannel)
        fun refundCoupon(coupon: Coupon)
        /**
         * The view reads this for an exchanged coupon: only exactly true offers the refund, while
         * false or null shows the exchanged reason on a disabled button.
         */
        fun getEnable(): Boolean?
        fun getPrice(): BigDecimal?
    }

    interface View {
        fun showCoupon(coupon: Coupon)
        fun showLoading()
        fun hideLoading()
        fun showEmptyView()
        fun showErrorMessage(message: String)
        fun showErrorView()
        fun onCollectCouponSuccess(coupon: Coupon, message: String)
        fun showCollectCouponFail(title: String, message: String)
        fun onExchangeCouponSuccess(coupon: Coupon, point: Int)
        fun showExchangeCouponFail(message: String)
        fun showRefundCouponFail(message: String)
        fun onRefundCouponSuccess()
    }
}

package com.torlanix.module.coupon.ui.point

import com.torlanix.base.api.WebApiClient
import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.model.ecoupon.v2.Coupon
import com.torlanix.module.coupon.model.CouponExchangePoint

/** The answers of point exchanges. */
class CouponPointExchangeListRepo {
    /** The shop's coupons that cost points, as the point-exchange list shows them. */
    suspend fun getPointExchangeCoupons(): List<Coupon> =
        WebApiClient.getPointExchangeCouponList(NyConfigV2.getShopId()).data?.list.orEmpty()

    interface OnRefundECouponExchangePointCallBack {
        fun onSuccess()
        fun onError(e: Throwable)
    }

    interface OnExchangePointCouponCallBack {
        fun onSuccess(exchangePoint: CouponExchangePoint)
        fun onError(e: Throwable)
    }
}

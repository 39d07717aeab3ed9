package com.torlanix.module.coupon.ui.point

import com.torlanix.module.coupon.model.CouponExchangePoint

/** The answers of point exchanges. */
class CouponPointExchangeListRepo {
    interface OnRefundECouponExchangePointCallBack {
        fun onSuccess()
        fun onError(e: Throwable)
    }

    interface OnExchangePointCouponCallBack {
        fun onSuccess(exchangePoint: CouponExchangePoint)
        fun onError(e: Throwable)
    }
}

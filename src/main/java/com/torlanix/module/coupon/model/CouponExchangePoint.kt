package com.torlanix.module.coupon.model

import com.google.gson.annotations.SerializedName

/** A coupon exchanged for points: the exchange and the points it took. */
class CouponExchangePoint(@SerializedName("ExchangeId") val exchangeId: Long, @SerializedName("Point") val point: Int)

package com.torlanix.module.coupon.service

/** A coupon the server would not give the member; [errorMessage] says why. */
class CollectCouponException(@JvmField val errorMessage: String) : Exception(errorMessage)

/** A point exchange the server refused (not enough points, none left). */
class ExchangeCouponException(message: String) : Exception(message)

/** A coupon detail that could not be shown: no such coupon ([ErrorCode.EMPTY]) or the server's message. */
class GetCouponDetailException(@JvmField val errorCode: ErrorCode, @JvmField val errorMessage: String) : Exception(errorMessage) {
    enum class ErrorCode { EMPTY, MESSAGE }
}

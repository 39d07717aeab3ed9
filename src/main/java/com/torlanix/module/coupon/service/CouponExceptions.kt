package com.torlanix.module.coupon.service

/**
 * A coupon the server would not give the member; [errorMessage] says why. A first-download coupon refused for
 * this install ([errorType]) comes with the install's and the gift's dates ([firstDownloadData]).
 */
class CollectCouponException(
    @JvmField val errorMessage: String,
    val errorType: ErrorType = ErrorType.FAIL,
    val firstDownloadData: FirstDownloadData = FirstDownloadData(0, 0, 0, 0),
) : Exception(errorMessage) {
    enum class ErrorType { FAIL, UNKNOWN, FIRST_DOWNLOAD_INVALID, FIRST_DOWNLOAD_ALREADY_COLLECTED }

    /** Epoch ms: when the app was first installed, the gift's window, and when this install took it. */
    class FirstDownloadData(val firstDownloadDateTime: Long, val startDateTime: Long, val endDateTime: Long, val takenDateTime: Long)
}

/** A point exchange the server refused (not enough points, none left). */
class ExchangeCouponException(message: String) : Exception(message)

/** A coupon detail that could not be shown: no such coupon ([ErrorCode.EMPTY]) or the server's message. */
class GetCouponDetailException(@JvmField val errorCode: ErrorCode, @JvmField val errorMessage: String) : Exception(errorMessage) {
    enum class ErrorCode { EMPTY, MESSAGE }
}

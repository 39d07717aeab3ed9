package com.torlanix.module.coupon.uiv2.main

import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil

/** A coupon-list failure: the server's return code ([errorCode]) and the code the screen shows ([displayCode]). */
class CouponV2Exception(
    val errorCode: String? = null,
    val displayCode: String? = null,
    cause: Throwable? = null,
) : Exception(displayCode ?: errorCode, cause)

/** Turns a failed coupon-list call into a [CouponV2Exception] with that call's display code. */
class CouponMainErrorCodeFactory {
    private fun mapper(apiCode: String): (Throwable) -> Throwable = { e ->
        CouponV2Exception(
            errorCode = (e as? CouponV2Exception)?.errorCode,
            displayCode = ErrorDisplayCodeUtil.getDisplayCode(ErrorDisplayCodeUtil.Host.BFF, ErrorDisplayCodeUtil.Page.CouponV2.code, apiCode),
            cause = e,
        )
    }

    fun couponListErrorMapper() = mapper("01")
    fun memberCouponListErrorMapper() = mapper("02")
    fun transferredCouponErrorMapper() = mapper("03")
    fun couponAvailabilityErrorMapper() = mapper("04")
    fun memberTierErrorMapper() = mapper("05")
}

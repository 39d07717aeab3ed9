package com.torlanix.base.utils.errorcode

/**
 * Error display codes: the short code a screen shows with an error so that support can tell where it came from,
 * written "<host> <api> <case>" (e.g. "BFF 052 01").
 */
object ErrorDisplayCodeUtil {
    /** The back end an error came from. */
    enum class Host { BFF }

    /** The case code of a display code ("BFF 052 01" gives "01"); null without one. */
    fun parse(displayCode: String?): String? = displayCode?.trim()?.split(' ')?.lastOrNull()?.takeIf { it.isNotEmpty() }

    /** The screen an error was shown on, by its code. */
    enum class Page(val code: String) { CouponV2("071") }

    fun getDisplayCode(host: Host, apiCode: String, caseCode: String): String = "${host.name} $apiCode $caseCode"
}

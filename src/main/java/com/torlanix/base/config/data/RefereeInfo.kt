package com.torlanix.base.config.data

import android.content.Context

/**
 * The referring employee that a referral link brought in ([EmployeeReferralCodeInfo]), sent with a phone login so
 * that a member who registers by it is registered under that employee.
 */
class RefereeInfo(private val context: Context) {
    var employeeCode: String = ""
        private set

    /** This info with the link's employee code, or null when no referral link came in. */
    fun load(): RefereeInfo? = EmployeeReferralCodeInfo(context).takeIf { it.hasReferralCode() }
        ?.let { info -> also { employeeCode = info.getReferralCode() } }
}

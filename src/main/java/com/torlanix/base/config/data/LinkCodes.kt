package com.torlanix.base.config.data

import android.content.Context

/** A code that a launching link brought in, kept until the home page has sent it. */
abstract class LinkCode(context: Context, private val key: String) {
    private val prefs = context.getSharedPreferences("com.torlanix.base.config.data", Context.MODE_PRIVATE)

    protected fun code(): String = prefs.getString(key, "").orEmpty()

    fun save(code: String) = prefs.edit().putString(key, code).apply()

    fun clear() = prefs.edit().remove(key).apply()
}

/** The referring employee's code from a referral link. */
class EmployeeReferralCodeInfo(context: Context) : LinkCode(context, "employeeReferralCode") {
    fun hasReferralCode(): Boolean = code().isNotEmpty()
    fun getReferralCode(): String = code()
}

/** The LINE friend-referral code from a LINE link. */
class LineFrInfo(context: Context) : LinkCode(context, "lineFrCode") {
    fun getLineFrCode(): String = code()
}

package com.torlanix.module.login.manager

import android.os.SystemClock

/** The login flow under way: the phone it is for and when it started. */
class LoginMainManager private constructor() {
    var phoneNumber: String = ""
        private set
    var countryCode: String = ""
        private set
    private var startedAt = SystemClock.elapsedRealtime()

    fun setPhoneNumber(phoneNumber: String) {
        this.phoneNumber = phoneNumber
    }

    fun setCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }

    /** A new login flow starts (the login page opened). */
    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    /** Milliseconds since the login page opened. */
    fun getElapsedTime(): Long = SystemClock.elapsedRealtime() - startedAt

    companion object {
        private val instance = LoginMainManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

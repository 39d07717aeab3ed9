package com.torlanix.module.login

import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs

/** The login page's data on this device: the phone of the last login. */
class LoginMainActivityRepo(private val prefs: LoginPhoneShareprefs) {
    fun getLastCountryCode(): String = prefs.getCountryCode()

    fun getLastPhoneNumber(): String = prefs.getPhoneNumber()

    fun saveLastPhone(countryCode: String, phoneNumber: String) = prefs.save(countryCode, phoneNumber)
}

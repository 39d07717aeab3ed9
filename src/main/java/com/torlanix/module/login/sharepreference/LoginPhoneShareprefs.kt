package com.torlanix.module.login.sharepreference

import android.content.Context

/** The country code and phone number of the last phone login on this device (filled into the phone entry). */
class LoginPhoneShareprefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.module.login.phone", Context.MODE_PRIVATE)

    fun getCountryCode(): String = prefs.getString("countryCode", "").orEmpty()

    fun getPhoneNumber(): String = prefs.getString("phoneNumber", "").orEmpty()

    fun save(countryCode: String, phoneNumber: String) =
        prefs.edit().putString("countryCode", countryCode).putString("phoneNumber", phoneNumber).apply()
}

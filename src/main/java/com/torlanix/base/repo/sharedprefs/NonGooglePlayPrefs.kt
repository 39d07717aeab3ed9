package com.torlanix.base.repo.sharedprefs

import android.content.Context
import android.content.SharedPreferences

/** The app-rating prompt's record: how often the app was launched and whether the visitor was already asked. */
class NonGooglePlayPrefs private constructor(private val prefs: SharedPreferences) {
    fun hasRateAlerted(): Boolean = prefs.getBoolean("rateAlerted", false)

    fun setRateAlerted() = prefs.edit().putBoolean("rateAlerted", true).apply()

    /** Counts one more launch; gives the count. */
    fun countLaunch(): Int = (prefs.getInt("launches", 0) + 1).also { prefs.edit().putInt("launches", it).apply() }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) =
            NonGooglePlayPrefs(context.getSharedPreferences("com.torlanix.rate.prefs", Context.MODE_PRIVATE))
    }
}

package com.torlanix.base.repo.sharedprefs

import android.content.Context
import android.content.SharedPreferences

/** The app's general preferences file. */
class TorlaNixSharedPrefs(context: Context) :
    SharedPreferences by context.getSharedPreferences("com.torlanix.prefs", Context.MODE_PRIVATE)

/** What was shown of the popup ad: its code, the displays left today and the last show time. */
class PopupAdPrefs private constructor(private val prefs: SharedPreferences) {
    fun getLastAdCode(): String = prefs.getString("lastAdCode", "").orEmpty()
    fun setLastAdCode(code: String) = prefs.edit().putString("lastAdCode", code).apply()
    fun getRemainingTimes(): Int = prefs.getInt("remainingTimes", 0)
    fun setRemainingTimes(times: Int) = prefs.edit().putInt("remainingTimes", times).apply()
    fun getLastShowTime(): Long = prefs.getLong("lastShowTime", 0L)
    fun setLastShowTime(time: Long) = prefs.edit().putLong("lastShowTime", time).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) =
            PopupAdPrefs(context.getSharedPreferences("com.torlanix.popupad.prefs", Context.MODE_PRIVATE))
    }
}

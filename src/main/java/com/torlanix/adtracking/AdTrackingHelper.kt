package com.torlanix.adtracking

import android.content.Context

/**
 * The ad-tracking id (the "FR" source a visitor came from, "direct" without one) and when it was set; checkout
 * passes it on as a cookie while it is younger than a day.
 */
class AdTrackingHelper(context: Context?) {
    private val prefs = context!!.getSharedPreferences("com.torlanix.adtracking", Context.MODE_PRIVATE)

    val adTrackId: String get() = prefs.getString(ID, "").orEmpty()

    /** When the id was set, in epoch milliseconds as text (empty before). */
    fun getAdTrackIdTimeStamp(): String = prefs.getLong(TIME, 0).takeIf { it > 0 }?.toString().orEmpty()

    fun hasAdTrackId(): Boolean = prefs.contains(ID)

    fun isNotOver24Hour(): Boolean = System.currentTimeMillis() - prefs.getLong(TIME, 0) < DAY_MS

    fun putAdTrackId(id: String) = prefs.edit().putString(ID, id).putLong(TIME, System.currentTimeMillis()).apply()

    private companion object {
        const val ID = "adTrackId"
        const val TIME = "adTrackIdTime"
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}

package com.torlanix.adtracking

import android.app.Activity
import android.content.Context
import com.torlanix.TorlaNixApp

/** The ad that brought the visitor (its tracking id, kept 24 hours), which the checkout passes to the shop site. */
class AdTrackingHelper(activity: Activity?) {
    private val prefs = (activity ?: TorlaNixApp.getAppContext()).getSharedPreferences("com.torlanix.adtracking", Context.MODE_PRIVATE)

    val adTrackId: String get() = prefs.getString("adTrackId", "").orEmpty()

    fun hasAdTrackId(): Boolean = adTrackId.isNotEmpty()

    fun isNotOver24Hour(): Boolean = System.currentTimeMillis() - prefs.getLong("savedAt", 0) < 24 * 60 * 60 * 1000L

    fun putAdTrackId(adTrackId: String) = prefs.edit().putString("adTrackId", adTrackId).putLong("savedAt", System.currentTimeMillis()).apply()
}

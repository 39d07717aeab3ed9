package com.torlanix.analytics

import com.torlanix.TorlaNixApp
import android.content.Context

/** The device's advertising id as the ads service stored it on this device; empty before it has. */
class AdvertisingIdProvider private constructor() {
    private val prefs get() = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.analytics", Context.MODE_PRIVATE)

    fun getAdvertisingId(): String = prefs.getString("advertisingId", "").orEmpty()

    companion object {
        private val instance = AdvertisingIdProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}

package com.torlanix

import android.content.Context
import java.util.UUID

/** This device's id (GUID) at the shop: its cart and push profile are kept under it. */
class IdManager {
    private val prefs = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.id", Context.MODE_PRIVATE)

    /** The logged-in member's code ("" for a visitor). */
    fun getMemberCode(): String = com.torlanix.settings.NySetting(TorlaNixApp.getAppContext()).getMemberCode()

    fun hasGuid(): Boolean = prefs.contains("guid")

    /** The GUID, made on first use. */
    fun getGuid(): String = prefs.getString("guid", null) ?: UUID.randomUUID().toString().also {
        prefs.edit().putString("guid", it).apply()
    }

    /** The push token this device registered with the push service; empty until it has. */
    fun getFcmToken(): String = prefs.getString("fcmToken", "").orEmpty()
}

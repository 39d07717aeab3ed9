package com.torlanix.settings

import android.content.Context

/** The member's settings on this device: member code and the referee the member is bound to. */
class NySetting(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.settings", Context.MODE_PRIVATE)

    fun getMemberCode(): String = prefs.getString("memberCode", "").orEmpty()
    fun setMemberCode(code: String) = prefs.edit().putString("memberCode", code).apply()
    fun setRefereeName(name: String) = prefs.edit().putString("refereeName", name).apply()
    fun setRefereeCode(code: String) = prefs.edit().putString("refereeCode", code).apply()

    /** Set while a screen waits for a login it asked for (the side bar reloads after it). */
    fun isWaitingForLogin() = prefs.getBoolean("waitingForLogin", false)
    fun setWaitingForLogin(waiting: Boolean) = prefs.edit().putBoolean("waitingForLogin", waiting).apply()
    fun getHasRefereeLocation() = prefs.getBoolean("hasRefereeLocation", false)
    fun setHasRefereeLocation(has: Boolean) = prefs.edit().putBoolean("hasRefereeLocation", has).apply()
    fun setRefereeManBindFromGuid(fromGuid: Boolean) = prefs.edit().putBoolean("refereeManBindFromGuid", fromGuid).apply()
}

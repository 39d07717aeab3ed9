package com.torlanix.settings

import android.content.Context

/** The member's settings on this device: member code and the referee the member is bound to. */
class NySetting(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.settings", Context.MODE_PRIVATE)

    fun getMemberCode(): String = prefs.getString("memberCode", "").orEmpty()
    fun setMemberCode(code: String) = prefs.edit().putString("memberCode", code).apply()
    fun setRefereeName(name: String) = prefs.edit().putString("refereeName", name).apply()
    fun setRefereeCode(code: String) = prefs.edit().putString("refereeCode", code).apply()
}

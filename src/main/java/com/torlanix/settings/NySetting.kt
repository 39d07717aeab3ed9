package com.torlanix.settings

import android.content.Context
import com.torlanix.TorlaNixApp
import com.torlanix.base.helper.LoginStatusHelper

/** The member's settings on this device: member code and the referee the member is bound to. */
class NySetting(context: Context?) {
    private val prefs = (context ?: TorlaNixApp.getAppContext()).getSharedPreferences("com.torlanix.settings", Context.MODE_PRIVATE)

    fun getMemberCode(): String = prefs.getString("memberCode", "").orEmpty()
    fun setMemberCode(code: String) = prefs.edit().putString("memberCode", code).apply()
    fun setRefereeName(name: String?) = prefs.edit().putString("refereeName", name).apply()
    fun setRefereeLocationName(name: String?) = prefs.edit().putString("refereeLocationName", name).apply()
    fun getRefereeLocationName(): String = prefs.getString("refereeLocationName", "").orEmpty()

    /** Whether this device is bound to a referee (a store or an employee there). */
    fun isBindRefereeMan() = getRefereeLocationName().isNotEmpty()

    /** A visitor's binding waits for the member who logs in next on this device. */
    fun hasNeedRefereeLogin() = !LoginStatusHelper.isLogin()

    /** The referee values kept here, for a diagnostic log. */
    fun getRefereeLogInfo(): String = "refereeLocationName:${getRefereeLocationName()}, refereeName:${prefs.getString("refereeName", "")}" +
        ", refereeCode:${prefs.getString("refereeCode", "")}, hasRefereeLocation:${getHasRefereeLocation()}"
    fun setRefereeCode(code: String) = prefs.edit().putString("refereeCode", code).apply()

    /** Set while a screen waits for a login it asked for (the side bar reloads after it). */
    fun isWaitingForLogin() = prefs.getBoolean("waitingForLogin", false)
    fun setWaitingForLogin(waiting: Boolean) = prefs.edit().putBoolean("waitingForLogin", waiting).apply()
    fun getHasRefereeLocation() = prefs.getBoolean("hasRefereeLocation", false)
    fun setHasRefereeLocation(has: Boolean) = prefs.edit().putBoolean("hasRefereeLocation", has).apply()
    fun setRefereeManBindFromGuid(fromGuid: Boolean) = prefs.edit().putBoolean("refereeManBindFromGuid", fromGuid).apply()

    /** The member's e-invoice carrier number (empty until set). */
    fun getCarrierCode(): String = prefs.getString("carrierCode", "").orEmpty()
    fun setCarrierCode(code: String) = prefs.edit().putString("carrierCode", code).apply()

    /** The member whose phone an SMS code verified on this device (a login by code, or a phone bound to the member). */
    fun getPhoneVerifiedMember(): String = prefs.getString("phoneVerifiedMember", "").orEmpty()
    fun setPhoneVerifiedMember(code: String) = prefs.edit().putString("phoneVerifiedMember", code).apply()
}

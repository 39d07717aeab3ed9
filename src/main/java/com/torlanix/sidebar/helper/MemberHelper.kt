package com.torlanix.sidebar.helper

import android.content.Context
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.settings.NySetting

/** The logged-in member's codes for a shop counter: the member barcode and the e-invoice carrier. */
class MemberHelper(context: Context?) {
    private val setting = NySetting(context)

    /**
     * The member's code shown as the member barcode; empty for a visitor, and for a member without a verified phone
     * where the shop asks for one (NyConfigV2.isPhoneVerificationRequired).
     */
    fun getBarCode(): String =
        if (LoginStatusHelper.isLogin() && (isPhoneVerified() || !NyConfigV2.isPhoneVerificationRequired())) setting.getMemberCode() else ""

    /** Whether the logged-in member's phone was verified by an SMS code. */
    fun isPhoneVerified(): Boolean = setting.getMemberCode().let { it.isNotEmpty() && it == setting.getPhoneVerifiedMember() }

    /** The symbology of [getBarCode]; empty when there is no barcode to show. */
    fun getBarCodeType(): String = if (getBarCode().isEmpty()) "" else BARCODE_TYPE

    /** The member's e-invoice carrier number; empty until the member sets one. */
    fun getCarrierCode(): String = setting.getCarrierCode()

    /** The member code (empty for a visitor). */
    fun getMemberCode(): String = setting.getMemberCode()

    companion object {
        private const val BARCODE_TYPE = "Code128"
    }
}

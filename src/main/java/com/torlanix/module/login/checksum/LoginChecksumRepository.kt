package com.torlanix.module.login.checksum

import com.google.gson.JsonObject
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.sidebar.helper.MemberHelper
import io.reactivex.Single

/**
 * The code check of one phone ([countryCode] [phone], country profile [countryId]) for shop [shopId]: the request
 * goes as [verifyType], the SMS was sent as [smsVerifyType]; [aliasCode] and [token] are what the phone entry got
 * with the code (the country's alias and the send's token), and a bound phone goes to the member of [memberHelper].
 */
class LoginChecksumRepository(
    private val shopId: Int,
    private val versionName: String,
    private val countryCode: String,
    private val countryId: Int,
    private val phone: String,
    private val aliasCode: String,
    private val token: String,
    private val verifyType: LoginChecksumVerifyType,
    private val smsVerifyType: LoginChecksumVerifyType,
    private val recaptchaClient: NyRecaptchaClient,
    private val memberHelper: MemberHelper,
) {
    fun getShopId(): Int = shopId
    fun getCountryCode(): String = countryCode
    fun getCountryId(): Int = countryId
    fun getPhoneNumber(): String = phone

    /** Whether the SMS was sent to bind a phone (the member stays as is; no login). */
    fun isBindPhone(): Boolean = smsVerifyType == LoginChecksumVerifyType.BindPhone || smsVerifyType == LoginChecksumVerifyType.BindPhoneAndSetPassword

    private fun phoneBody() = JsonObject().apply {
        addProperty("CountryCode", countryCode)
        addProperty("CountryProfileId", countryId)
        addProperty("AliasCode", aliasCode)
        addProperty("Phone", phone)
    }

    /** Checks [code] (with the offers' consent and the referral it came by); the answer's Data has Status and CouponBinding. */
    fun verify(code: String, refereeInfo: RefereeInfo?, isOpenFlow: Boolean, mailOptIn: Boolean, smsOptIn: Boolean, telOptIn: Boolean): Single<JsonObject> =
        LoginApiClient.sms().verifyCode(shopId, phoneBody().apply {
            addProperty("Code", code)
            addProperty("Token", token)
            addProperty("VerifyType", verifyType.name)
            addProperty("SmsVerifyType", smsVerifyType.name)
            addProperty("AppVersion", versionName)
            addProperty("IsOpenFlow", isOpenFlow)
            addProperty("RefereeCode", refereeInfo?.employeeCode)
            addProperty("MemberCode", memberHelper.getMemberCode().takeIf { isBindPhone() })
            addProperty("MailOptIn", mailOptIn)
            addProperty("SmsOptIn", smsOptIn)
            addProperty("TelOptIn", telOptIn)
        })

    /** Sends the code again by [channel] (Sms or Voice); nothing goes out without a screen for the human check. */
    fun resend(channel: String): Single<JsonObject> =
        if (!recaptchaClient.isReady()) Single.error(IllegalStateException("the code screen is gone"))
        else LoginApiClient.sms().resendCode(shopId, phoneBody().apply {
            addProperty("Channel", channel)
            addProperty("VerifyType", smsVerifyType.name)
        })
}

package com.torlanix.module.login.checksum

import com.google.gson.JsonObject
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.settings.NySetting
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The SMS code screen's logic: checks the typed code with the server and sends the code again (by SMS or a voice
 * call). Return codes: API0001 done, API0003 over the limit (a resend) or expired (a code), anything else refused.
 */
class LoginChecksumPresenter(
    private val view: LoginChecksumView,
    private val repository: LoginChecksumRepository,
    private val afterLoginHelper: AfterLoginHelper,
    private val loginMainManager: LoginMainManager,
    private val loginType: String,
    private val fbUuid: String,
) {
    private val disposables = CompositeDisposable()
    private var isCellPhoneVerify = false

    /** A phone login shows the server's welcome message before the member goes on. */
    fun setIsCellPhoneVerify(isCellPhoneVerify: Boolean) {
        this.isCellPhoneVerify = isCellPhoneVerify
    }

    fun getCountryCode(): String = repository.getCountryCode()
    fun getPhoneNumber(): String = repository.getPhoneNumber()
    fun getCountryId(): Int = repository.getCountryId()

    /**
     * Checks [verifyCode]. A bound phone ([isVerifyOnly]) only verifies; a login stores the member code and ends in
     * the coupon-binding dialogs (the registration gifts bound, or none to bind), the welcome message, or straight in.
     */
    fun verify(
        isAdvanceSales: Boolean,
        verifyCode: CharSequence,
        refereeInfo: RefereeInfo?,
        isVerifyOnly: Boolean,
        mailOptIn: Boolean,
        smsOptIn: Boolean,
        smsPromotionOptIn: Boolean,
        telOptIn: Boolean,
    ) {
        view.showLoading()
        call(repository.verify(verifyCode.toString(), refereeInfo, isAdvanceSales, mailOptIn, smsOptIn || smsPromotionOptIn, telOptIn)) { result ->
            val message = result.get("Message")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            when (result.get("ReturnCode")?.asString) {
                "API0001" -> onVerified(result, message, refereeInfo, isVerifyOnly)
                "API0003" -> view.showErrorDialogNavigateLogin(message)
                else -> view.showErrorAfterAnimation(message)
            }
        }
    }

    private fun onVerified(result: JsonObject, message: String, refereeInfo: RefereeInfo?, isVerifyOnly: Boolean) {
        AnalyticsManager.getInstance().trackLogin(loginType, "verified", loginMainManager.getElapsedTime(), fbUuid)
        val data = result.getAsJsonObject("Data")
        // the code reached the member's phone: the member barcode may show where the shop asks for a verified phone
        NySetting(null).setPhoneVerifiedMember(data.get("MemberCode").asString)
        if (isVerifyOnly || repository.isBindPhone()) return view.onVerifySuccess()
        NySetting(null).setMemberCode(data.get("MemberCode").asString)
        val status = LoginStatus.from(data.get("Status")?.asString)
        when (data.get("CouponBinding")?.takeIf { !it.isJsonNull }?.asString) {
            "Success" -> view.showCouponBindingSuccess(status, refereeInfo)
            "Empty" -> view.showEcouponBindingEmpty(status, refereeInfo)
            else -> if (isCellPhoneVerify && message.isNotEmpty()) {
                view.showLoginStatusDialog(message, status, refereeInfo)
            } else {
                afterLoginHelper.handleLoginStatus(status, refereeInfo, fbUuid)
            }
        }
    }

    /** Sends the code again by SMS; the buttons wait 30 s, or the SMS limit's dialog shows. */
    fun resendChecksum() = resend("Sms") { view.showSmsOvertimesDialog() }

    /** Has the code read out in a voice call; the buttons wait 30 s, or the call limit's dialog shows. */
    fun dialVerify() = resend("Voice") { view.showDialOvertimesDialog() }

    private fun resend(channel: String, onOvertimes: () -> Unit) {
        call(repository.resend(channel)) { result ->
            when (result.get("ReturnCode")?.asString) {
                "API0001" -> view.startResendCountDown()
                "API0003" -> {
                    view.stopCountDown()
                    onOvertimes()
                }
                else -> view.showErrorDialog(result.get("Message")?.asString.orEmpty())
            }
        }
    }

    private fun call(request: Single<JsonObject>, onResult: (JsonObject) -> Unit) {
        disposables.add(
            request.observeOn(AndroidSchedulers.mainThread()).doFinally { view.hideLoading() }
                .subscribe(onResult) { view.showErrorDialog(it.message.orEmpty()) },
        )
    }

    fun dispose() = disposables.clear()
}

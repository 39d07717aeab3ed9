package com.torlanix.module.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.manager.LoginMainManager
import io.reactivex.Single

/**
 * The login page's state, shared by its steps: the kind of login, whether a phone is being bound to the member, and
 * the login's outcome ([getLoginSuccess] when the code was accepted, [getLoginFinished] when the page may close).
 */
class LoginMainActivityViewModel(
    private val repo: LoginMainActivityRepo,
    private val passwordRepo: PasswordSettingRepository,
) : ViewModel() {
    private val loginType = LOGIN_TYPE_CELL_PHONE
    private var isBindPhone = false
    private val loginSuccess = MutableLiveData<Boolean?>()
    private val loginFinished = MutableLiveData<Boolean>()

    fun setBindPhone(isBindPhone: Boolean) {
        this.isBindPhone = isBindPhone
    }

    fun getLoginType(): String = loginType

    fun isCellPhoneVerify() = loginType == LOGIN_TYPE_CELL_PHONE
    fun isFacebookLogin() = loginType == "Facebook"
    fun isLineLogin() = loginType == "Line"
    fun isVisitMemberLogin() = loginType == "VisitMember"
    fun isThirdPartyLogin() = loginType == "ThirdParty"

    /** A bound phone only verifies (the member is logged in already): the code screen's button verifies, no login. */
    fun isShowVerifyButton() = isBindPhone

    fun getLoginSuccess(): LiveData<Boolean?> = loginSuccess

    fun setLoginSuccess(success: Boolean) {
        loginSuccess.value = success
    }

    fun getLoginFinished(): LiveData<Boolean> = loginFinished

    /** The phone of the last login, to fill in: country code and number. */
    fun getLastPhone(): Pair<String, String> = repo.getLastCountryCode() to repo.getLastPhoneNumber()

    /** The login is over: its phone is kept for the next one and the login page closes. */
    fun onLoginFinished() {
        LoginMainManager.getInstance().let { repo.saveLastPhone(it.countryCode, it.phoneNumber) }
        loginFinished.value = true
    }

    fun setPassword(countryCode: String, phoneNumber: String, password: String): Single<JsonObject> =
        passwordRepo.setPassword(countryCode, phoneNumber, password)

    companion object {
        const val LOGIN_TYPE_CELL_PHONE = "CellPhone"
    }
}

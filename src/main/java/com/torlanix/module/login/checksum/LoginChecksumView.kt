/*
 * Implemented by the SMS code screen and driven by LoginChecksumPresenter: a verify starts with
 * showLoading, every request ends in hideLoading whether it succeeded or failed, and the answer
 * then picks a dialog, the countdown or onVerifySuccess.
 */
package com.torlanix.module.login.checksum

import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.module.login.config.LoginStatus

/** The SMS code screen as its presenter drives it. */
interface LoginChecksumView {
    fun onVerifySuccess()
    fun navigateToLoginMain()
    fun goToSetPassword()
    fun showLoading()
    fun hideLoading()
    fun showErrorDialog(msg: String)
    fun showErrorDialogBack(msg: String)
    fun showErrorDialogNavigateLogin(msg: String)
    fun showErrorDialogRetryLogin(msg: String)
    fun showLoginStatusDialog(message: String, loginStatus: LoginStatus, refereeInfo: RefereeInfo?)
    fun showCouponBindingSuccess(loginStatus: LoginStatus, refereeInfo: RefereeInfo?)
    fun showEcouponBindingEmpty(loginStatus: LoginStatus, refereeInfo: RefereeInfo?)
    fun showErrorAfterAnimation(msg: String)
    fun startResendCountDown()
    fun showDialOvertimesDialog()
    fun showSmsOvertimesDialog()
    fun refreshButtonStates()
    /**
     * When a resend gets API0003, the presenter stops the countdown before it shows that channel's
     * limit dialog.
     */
    fun stopCountDown()
}

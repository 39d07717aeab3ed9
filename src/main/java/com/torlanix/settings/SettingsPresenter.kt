package com.torlanix.settings

import android.os.Bundle
import com.torlanix.IdManager

/** The settings screen's logic: the list it shows and what each row does. */
class SettingsPresenter(
    private val view: SettingsContract.View,
    private val repository: SettingsRepository,
    private val config: SettingsConfig,
    private val idManager: IdManager,
) {
    /** Shows the list at once; the list is built again on every resume ([loadSettings]). */
    fun onCreate(savedInstanceState: Bundle?) = loadSettings()

    fun onDetach() = repository.dispose()

    fun loadSettings() = view.showSettingItems(repository.getItems())

    /** Back from the login asked for by the SMS promotion row: the consent dialog once logged in. */
    fun onRequestResult() {
        view.refreshSettings()
        if (config.isLogin()) view.showSmsPromoteDialog()
    }

    fun onLoginResult(isLogin: Boolean) {
        if (isLogin) view.refreshSettings()
    }

    /** The app's notification settings (network needed to keep the push profile in step). */
    fun onPushNotificationClicked() = if (config.isNetworkAvailable()) view.openAppPage() else view.showNetworkDisabledDialog()

    fun onClearCacheClicked() = view.clearCache()

    fun onRateAppClicked() = view.showAppRater()

    fun onCheckUpdateClicked() = when {
        !config.isNetworkAvailable() -> view.showNetworkDisabledDialog()
        config.hasUpdate() -> view.showUpdateDialog()
        else -> view.showNoUpdateDialog()
    }

    fun onPrivacyPolicyClicked() = view.openLegalPage()

    fun onTermsOfServiceClicked() = view.openLegalPage()

    fun onAboutClicked() = view.openLicenses()

    fun onLocationRefereeClicked() = view.routeToLocationReferee(config.isRefereeEmployeeEnabled())

    /** The app's page of the system settings, where its language is chosen. */
    fun onLanguageClicked() = view.openAppPage()

    /** The device's settings, where fingerprints are enrolled. */
    fun onFingerprintClicked() = view.openSettingPage()

    fun onContactUsClicked() = view.openWebPage(config.siteUrl("/V2/ContactUs?guid=${idManager.getGuid()}"))

    fun onLoginClicked(isLogin: Boolean) = if (isLogin) view.openMemberPage() else view.routeToLogin()

    /** The consent dialog for a member; a visitor logs in first ([onRequestResult]). */
    fun onSmsPromotionClicked() = if (config.isLogin()) view.showSmsPromoteDialog() else view.routeToRequestResult()

    fun onSmsPromoteConfirmed() = repository.agreeSmsPromotion { view.showToast(it) }

    fun onFeedbackClicked() = view.openWebPage(config.siteUrl("/V2/Feedback?guid=${idManager.getGuid()}"))

    fun onVersionClicked() = view.showToast(config.appVersion())

    fun onDebugClicked() = view.openDebugMenu()

    fun onLogoutClicked() {
        repository.logout()
        view.refreshSettings()
    }

    fun onDeleteAccountClicked() = view.openWebPage(config.siteUrl("/V2/Member/Delete"))
}

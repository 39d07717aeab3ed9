package com.torlanix.settings

import com.torlanix.settings.models.ISettingItem

interface SettingsContract {
    /** The settings screen as the presenter drives it. */
    interface View {
        fun clearCache()
        fun showNetworkDisabledDialog()
        fun refreshSettings()
        fun openLegalPage()
        fun openMemberPage()
        fun showToast(message: String?)
        fun showAppRater()

        /** The login page for a result that reports [SettingsPresenter.onLoginResult]. */
        fun routeToLogin()

        /** The login page for a result that reports [SettingsPresenter.onRequestResult]. */
        fun routeToRequestResult()
        fun routeToLocationReferee(isShowEmployee: Boolean)
        fun openSettingPage()
        fun openAppPage()
        fun refreshAdapter()
        fun showSettingItems(itemList: List<ISettingItem>)
        fun showNoUpdateDialog()
        fun showUpdateDialog()
        fun showSmsPromoteDialog()

        /** The open-source licences (the about page). */
        fun openLicenses()

        /** A page of the shop's site ([url]). */
        fun openWebPage(url: String)

        /** The hidden debug menu. */
        fun openDebugMenu()
    }
}

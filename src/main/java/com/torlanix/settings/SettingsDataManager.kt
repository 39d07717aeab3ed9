/*
 * Builds the ordered settings rows from what SettingsConfig reports at call time: the login state,
 * the debug flag, the saved referee store name and the app version. Titles are resolved from
 * string resources. The repository calls it each time the presenter loads settings, so each build
 * reflects the current state.
 */
package com.torlanix.settings

import com.torlanix.R
import com.torlanix.settings.models.ISettingItem
import com.torlanix.settings.models.SettingItem
import com.torlanix.settings.models.SettingItemType

/** Builds the settings list: login or logout and account deletion by the login, the debug menu in debug builds. */
class SettingsDataManager(private val config: SettingsConfig) {
    /**
     * The list order is the order shown on screen. A row whose takeIf condition fails becomes
     * null, and listOfNotNull drops it. Logged out without debug leaves 15 rows with Login first;
     * logged in without debug leaves 16 rows ending with Logout and DeleteAccount.
     */
    fun buildItems(): List<ISettingItem> {
        // Local helper that turns a title resource id into text through config.getString and
        // attaches the optional detail.
        fun item(type: SettingItemType, title: Int, detail: String? = null) = SettingItem(type, config.getString(title), detail)
        // The login state is read once, so the Login row and the Logout and DeleteAccount rows can
        // never appear together in one build.
        val login = config.isLogin()
        // An empty saved referee store name becomes a null detail, so the adapter hides that line
        // instead of showing a blank one.
        return listOfNotNull(
            item(SettingItemType.Login, R.string.setting_item_login).takeIf { !login },
            item(SettingItemType.PushNotification, R.string.setting_item_push),
            item(SettingItemType.SmsPromotion, R.string.setting_sms_promote_alert_title),
            item(SettingItemType.Language, R.string.setting_item_language),
            item(SettingItemType.Fingerprint, R.string.setting_item_fingerprint),
            item(SettingItemType.LocationReferee, R.string.setting_item_referee, config.setting.getRefereeLocationName().ifEmpty { null }),
            item(SettingItemType.ClearCache, R.string.setting_item_clear_cache),
            item(SettingItemType.CheckUpdate, R.string.setting_item_check_update),
            item(SettingItemType.RateApp, R.string.setting_item_rate_app),
            item(SettingItemType.ContactUs, R.string.setting_item_contact_us),
            item(SettingItemType.Feedback, R.string.setting_item_feedback),
            item(SettingItemType.PrivacyPolicy, R.string.setting_item_privacy),
            item(SettingItemType.TermsOfService, R.string.setting_item_terms),
            item(SettingItemType.About, R.string.setting_item_about),
            item(SettingItemType.Version, R.string.setting_item_version, config.appVersion()),
            item(SettingItemType.Debug, R.string.setting_item_debug).takeIf { config.isDebugEnabled() },
            item(SettingItemType.Logout, R.string.setting_item_logout).takeIf { login },
            item(SettingItemType.DeleteAccount, R.string.setting_item_delete_account).takeIf { login },
        )
    }
}

package com.torlanix.settings

import android.content.Context
import android.net.ConnectivityManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper

/** What the settings list depends on: the login, the shop's settings, the app's version and the network. */
class SettingsConfig(val context: Context, val setting: NySetting) {
    fun isLogin() = LoginStatusHelper.isLogin()

    fun isDebugEnabled() = NyConfigV2.isDebugMode()

    fun appVersion() = NyConfigV2.getAppVersion()

    /** An update is offered to builds outside Google Play when the shop's latest version is newer. */
    fun hasUpdate(): Boolean {
        val latest = NyConfigV2.getLatestAppVersion() ?: return false
        if (!NyConfigV2.isNonGooglePlay() || NyConfigV2.getApkDownloadUrl() == null) return false
        val current = appVersion().split('.').map { it.toIntOrNull() ?: 0 }
        val newer = latest.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(current.size, newer.size))
            .map { (newer.getOrNull(it) ?: 0).compareTo(current.getOrNull(it) ?: 0) }
            .firstOrNull { it != 0 } == 1
    }

    /** Whether the referee list picks a store to list its employees (the shop binds employees as referees). */
    fun isRefereeEmployeeEnabled() = NyConfigV2.isRefereeEmployeeEnabled()

    fun isNetworkAvailable(): Boolean =
        context.getSystemService(ConnectivityManager::class.java).activeNetwork != null

    fun getString(resId: Int): String = context.getString(resId)

    /** A page of the shop's site by its [path]. */
    fun siteUrl(path: String) = ApiClients.baseUrl().trimEnd('/') + path
}

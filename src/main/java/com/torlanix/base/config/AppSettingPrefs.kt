package com.torlanix.base.config

import android.content.Context

/** The app's own settings on this device: the locale the last search ran in. */
class AppSettingPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.base.config.appsetting", Context.MODE_PRIVATE)

    var searchLocale: String?
        get() = prefs.getString("searchLocale", null)
        set(value) = prefs.edit().putString("searchLocale", value).apply()
}

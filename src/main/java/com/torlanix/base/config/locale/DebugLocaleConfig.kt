package com.torlanix.base.config.locale

import android.content.Context
import java.util.Locale

/** A locale the debug menu forces on the app's texts (pseudo-locales that show keys or long texts), when enabled. */
class DebugLocaleConfig(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.debug.locale", Context.MODE_PRIVATE)

    fun setEnabled(enabled: Boolean) = prefs.edit().putBoolean("enabled", enabled).apply()

    fun setLanguage(language: String) = prefs.edit().putString("language", language).apply()

    fun setCountry(country: String) = prefs.edit().putString("country", country).apply()

    /** The forced locale, or null when the override is off. */
    fun locale(): Locale? = if (prefs.getBoolean("enabled", false)) Locale(prefs.getString("language", "")!!, prefs.getString("country", "")!!) else null
}

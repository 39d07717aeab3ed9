package com.torlanix.base.config.locale

import android.content.Context
import com.torlanix.R

/** The shop's currencies (R.array.shop_currencies, the first is the default) and the one the visitor uses. */
class LocaleConfig(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.base.config.locale", Context.MODE_PRIVATE)
    private val codes = context.resources.getStringArray(R.array.shop_currencies).toList()
    private val resources = context.resources

    fun currencyCodes(): List<String> = codes

    fun currencyCode(): String = prefs.getString("currencyCode", null) ?: codes.first()

    fun updateCurrencyCode(code: String) = prefs.edit().putString("currencyCode", code).apply()

    private val debugLocale = DebugLocaleConfig(context)

    /** The app's language, as a language tag (e.g. en-US); the debug menu's locale when it forces one. */
    fun localeTag(): String = (debugLocale.locale() ?: resources.configuration.locales[0]).toLanguageTag()

    fun getCurrencyCode(): String = currencyCode()

    /** The shop's languages (R.array.shop_locales, language tags). */
    fun localeTags(): List<String> = resources.getStringArray(R.array.shop_locales).toList()

    /** Whether the shop lets visitors pick the app's language. */
    fun isLocaleSwitchEnabled(): Boolean = resources.getBoolean(R.bool.shop_locale_switch_enabled)

    /** Whether the shop lets visitors pick their region (the currency they see). */
    fun isRegionSwitchEnabled(): Boolean = resources.getBoolean(R.bool.shop_region_switch_enabled)

    /** The app's language tag now. */
    val localeCode: String get() = localeTag()
}

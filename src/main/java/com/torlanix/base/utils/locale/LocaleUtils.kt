package com.torlanix.base.utils.locale

import com.torlanix.base.config.locale.LocaleConfig
import java.util.Currency
import java.util.Locale

/** One currency the shop sells in. */
class CurrencyConfig(private val code: String, private val displayName: String) {
    fun code() = code

    fun displayName() = displayName
}

object LocaleUtils {
    /** The shop's currencies by code, in the shop's order, named in the app's language. */
    fun currencyConfigs(config: LocaleConfig): Map<String, CurrencyConfig> =
        config.currencyCodes().associateWith { CurrencyConfig(it, Currency.getInstance(it).getDisplayName(Locale.forLanguageTag(config.localeTag()))) }

    fun localeName(config: LocaleConfig): String = config.localeTag()

    /** The languages the shop offers. */
    fun getLocaleOptions(config: LocaleConfig): List<Locale> = config.localeTags().map(Locale::forLanguageTag)

    /** The regions (currencies) the shop offers. */
    fun getRegionOptions(config: LocaleConfig): List<CurrencyConfig> = currencyConfigs(config).values.toList()

    /** Whether the app's language is one the shop offers. */
    fun isLocaleSupported(config: LocaleConfig): Boolean = config.localeTag() in config.localeTags()
}

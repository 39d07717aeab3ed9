package com.torlanix.base.config.locale

import android.content.Context
import com.torlanix.R

/** The shop's locale settings. */
class LocaleConfig(private val context: Context) {
    fun getCurrencyCode(): String = context.getString(R.string.currency_code)

    /** The app's language tag now. */
    val localeCode: String get() = context.resources.configuration.locales[0].toLanguageTag()
}

package com.torlanix.base.enumator

/**
 * What a notify message opens, by the name the notification centre's server gives its TargetType. The push
 * payload's code of each is [GcmNotifyMessageTargetType] at the same ordinal.
 */
enum class NotifyMessageTargetType { Home, SalePage, Category, CustomPage, InfoModule, Url }

/**
 * The push payload's target codes, one for each [NotifyMessageTargetType] constant in the same order
 * (looked up by ordinal); [toString] gives the code.
 */
enum class GcmNotifyMessageTargetType(private val code: String) {
    Home("home"), SalePage("salepage"), Category("category"), CustomPage("custompage"), InfoModule("infomodule"), Url("url");

    override fun toString(): String = code

    companion object {
        /** The constant of a push [code], or null for a code the app does not know. */
        fun fromCode(code: String?): GcmNotifyMessageTargetType? = entries.firstOrNull { it.code == code }
    }
}

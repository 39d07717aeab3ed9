package com.torlanix.settings.models

/** One row of the settings list: what it does ([type]), its [title] and an optional [detail] under it. */
interface ISettingItem {
    val type: SettingItemType
    val title: String
    val detail: String?
}

enum class SettingItemType {
    PushNotification, ClearCache, RateApp, CheckUpdate, PrivacyPolicy, TermsOfService, About, LocationReferee,
    Language, Fingerprint, ContactUs, Login, SmsPromotion, Feedback, Version, Debug, Logout, DeleteAccount
}

class SettingItem(override val type: SettingItemType, override val title: String, override val detail: String? = null) : ISettingItem

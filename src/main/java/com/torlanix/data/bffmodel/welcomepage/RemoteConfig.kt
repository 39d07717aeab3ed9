/*
 * A read-only settings object: each constructor parameter is a private val with a default,
 * returned unchanged by its same-named getter. Because every parameter has a default, Kotlin also
 * generates a no-argument constructor, so a reflective reader that uses it keeps these defaults
 * for keys the JSON lacks. Nested values arrive as DCForceWebViewList, LoginCheckItem and
 * OutfitMetaData objects.
 */
package com.torlanix.data.bffmodel.welcomepage

/**
 * The remote config (the "globalSetting" object of the app config), read with Gson. Each field is named after the
 * RemoteConfigMap value it feeds.
 */
class RemoteConfig(
    private val appProxyLoggerAcceptEvents: List<String> = emptyList(),
    private val appProxyLoggerDomain: String = "",
    private val chatBotExtensionMarketplaceUrl: String? = null,
    private val chatBotEnabled: Boolean = false,
    private val chatBotVendor: String? = null,
    private val chatBotVendorToken1: String? = null,
    private val chatBotVendorToken2: String? = null,
    private val cmsAutoRotateTimer: Double = 0.0,
    private val cmsHeaderALayoutType: String = "",
    private val dcForceWebViewList: DCForceWebViewList = DCForceWebViewList(),
    private val homePageMemberCardModuleEnabled: Boolean = false,
    private val monitorApiResponseTimeCriticalThreshold: Int = 0,
    private val monitorApiResponseTimeExcludedAppVersions: List<String> = emptyList(),
    private val monitorApiResponseTimeIsEnable: Boolean = false,
    private val monitorApiResponseTimeWarningThreshold: Int = 0,
    private val monitorLaunchTimeCriticalThreshold: Int = 0,
    private val monitorLaunchTimeIsEnable: Boolean = false,
    private val monitorLaunchTimeWarningThreshold: Int = 0,
    private val outfitModuleIsEnable: Boolean? = null,
    private val outfitModuleMetaData: List<OutfitMetaData>? = null,
    private val outfitModuleName: String? = null,
    private val pinnedFABAnimationEnabled: Boolean = false,
    private val searchOrderByList: List<String> = emptyList(),
    private val sessionManagementLoginCheckList: List<LoginCheckItem> = emptyList(),
    private val updateCurrencyRateIntervalSec: Int = 0,
    private val updateCurrencyRateShouldFrequentlyUpdate: Boolean = false,
    private val zendeskChannelKey: String? = null,
    private val zendeskFABIsEnable: Boolean = false,
    private val isAppProxyLoggerEnabled: Boolean = false,
    private val isBrandIdentityFixed: Boolean = false,
    private val isCustomerServiceFABWebOnly: Boolean = false,
    private val isDefaultPreciseSearch: Boolean = false,
    private val isInAppUpdateEnabled: Boolean = false,
    private val isBoardModuleEnabled: Boolean = false,
    private val isNonHttpsExternalBrowserEnabled: Boolean = false,
    private val isRecaptchaEnabled: Boolean = false,
    private val isSessionManagementEnabled: Boolean = false,
    private val isSmartTagEnabled: Boolean = false,
    private val isStoreStockEnabled: Boolean = false,
    private val isThirdPartyLoginWithCCTEnable: Boolean = false,
) {
    // The logger settings. By default the accepted-event list is empty and the domain is an empty
    // string, not null.
    fun appProxyLoggerAcceptEvents() = appProxyLoggerAcceptEvents
    fun appProxyLoggerDomain() = appProxyLoggerDomain
    // The chat-bot values. The URL, vendor and both tokens stay null when unset, so callers
    // null-check them, while chatBotEnabled falls back to false.
    fun chatBotExtensionMarketplaceUrl() = chatBotExtensionMarketplaceUrl
    fun chatBotEnabled() = chatBotEnabled
    fun chatBotVendor() = chatBotVendor
    fun chatBotVendorToken1() = chatBotVendorToken1
    fun chatBotVendorToken2() = chatBotVendorToken2
    // Returned as a Double, which is 0.0 when the config omits it, so callers have to handle a
    // zero value.
    fun cmsAutoRotateTimer() = cmsAutoRotateTimer
    fun cmsHeaderALayoutType() = cmsHeaderALayoutType
    // An omitted object leaves a DCForceWebViewList with two empty lists.
    fun dcForceWebViewList() = dcForceWebViewList
    fun homePageMemberCardModuleEnabled() = homePageMemberCardModuleEnabled
    // The API response-time monitor. Its Int thresholds default to 0, the excluded-version list to
    // empty and the switch to false.
    fun monitorApiResponseTimeCriticalThreshold() = monitorApiResponseTimeCriticalThreshold
    fun monitorApiResponseTimeExcludedAppVersions() = monitorApiResponseTimeExcludedAppVersions
    fun monitorApiResponseTimeIsEnable() = monitorApiResponseTimeIsEnable
    fun monitorApiResponseTimeWarningThreshold() = monitorApiResponseTimeWarningThreshold
    // The launch-time monitor, with the same defaults as the response-time one: 0 thresholds and a
    // false switch.
    fun monitorLaunchTimeCriticalThreshold() = monitorLaunchTimeCriticalThreshold
    fun monitorLaunchTimeIsEnable() = monitorLaunchTimeIsEnable
    fun monitorLaunchTimeWarningThreshold() = monitorLaunchTimeWarningThreshold
    // The only nullable Boolean here, so an absent value (null) can be told apart from an explicit
    // false. The metadata list and the name are null, not empty, when absent.
    fun outfitModuleIsEnable() = outfitModuleIsEnable
    fun outfitModuleMetaData() = outfitModuleMetaData
    fun outfitModuleName() = outfitModuleName
    fun pinnedFABAnimationEnabled() = pinnedFABAnimationEnabled
    // The search orderings as plain strings, empty when unset.
    fun searchOrderByList() = searchOrderByList
    // LoginCheckItem entries, each pairing a URL pattern with a return code; the list is empty
    // when unset.
    fun sessionManagementLoginCheckList() = sessionManagementLoginCheckList
    // The currency-rate interval as an Int, 0 when unset. Its frequent-update flag defaults to
    // false.
    fun updateCurrencyRateIntervalSec() = updateCurrencyRateIntervalSec
    fun updateCurrencyRateShouldFrequentlyUpdate() = updateCurrencyRateShouldFrequentlyUpdate
    // The channel key is null when unset; the FAB flag is false.
    fun zendeskChannelKey() = zendeskChannelKey
    fun zendeskFABIsEnable() = zendeskFABIsEnable
    // Every remaining getter returns a Boolean flag that defaults to false.
    fun isAppProxyLoggerEnabled() = isAppProxyLoggerEnabled
    fun isBrandIdentityFixed() = isBrandIdentityFixed
    fun isCustomerServiceFABWebOnly() = isCustomerServiceFABWebOnly
    fun isDefaultPreciseSearch() = isDefaultPreciseSearch
    fun isInAppUpdateEnabled() = isInAppUpdateEnabled
    fun isBoardModuleEnabled() = isBoardModuleEnabled
    fun isNonHttpsExternalBrowserEnabled() = isNonHttpsExternalBrowserEnabled
    fun isRecaptchaEnabled() = isRecaptchaEnabled
    fun isSessionManagementEnabled() = isSessionManagementEnabled
    fun isSmartTagEnabled() = isSmartTagEnabled
    fun isStoreStockEnabled() = isStoreStockEnabled
    fun isThirdPartyLoginWithCCTEnable() = isThirdPartyLoginWithCCTEnable
}

/** Design Cloud pages that open in a web view: for these app versions, or these page paths. */
class DCForceWebViewList(val appVersions: List<String> = emptyList(), val paths: List<String> = emptyList())

/** A session check: API urls matching [urlPattern] that answer [returnCode] mean the session ended. */
class LoginCheckItem(private val urlPattern: String = "", private val returnCode: String? = null) {
    /**
     * Non-null: an unset pattern comes back as an empty string.
     */
    fun urlPattern(): String = urlPattern
    /**
     * Nullable, so an item may have a pattern with no return code.
     */
    fun returnCode(): String? = returnCode
}

/** One entry of the outfit module's settings. */
class OutfitMetaData(val key: String = "", val value: String = "")

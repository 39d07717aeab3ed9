/*
 * Parses one JSON config subtree into a RemoteConfig and exposes each of its settings as a mutable
 * property stored in a private SharedPreferences file, each built from a preference key and the
 * matching parsed value. Lists, maps and objects are kept as JSON strings: a
 * SerializedJsonObjectDelegate wraps a string SharedPreferenceDelegate and is given the Gson Type
 * to read them back. applyRemoteConfig copies a newer RemoteConfig into those properties and the
 * explicit setters. The timer and outfit entries use hand-written getter/setter pairs that share
 * one key per setting, and their getters fall back to the parsed value when nothing is stored.
 */
package com.torlanix.base.config.remoteconfig

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.torlanix.base.repo.SerializedJsonObjectDelegate
import com.torlanix.base.repo.SharedPreferenceDelegate
import com.torlanix.data.bffmodel.welcomepage.DCForceWebViewList
import com.torlanix.data.bffmodel.welcomepage.LoginCheckItem
import com.torlanix.data.bffmodel.welcomepage.OutfitMetaData
import com.torlanix.data.bffmodel.welcomepage.RemoteConfig

import java.util.LinkedHashMap

/**
 * The constructor reads mergeConfigJsonForDefaultValue as an object holding a "raw" object, which
 * holds a "globalSetting" member; construction fails if "raw" is missing or is not an object.
 */
class RemoteConfigMap(
    private val context: Context,
    mergeConfigJsonForDefaultValue: JsonObject
) {

    /**
     * One Gson instance serves two jobs: it serialises parsed defaults for the JSON-backed
     * properties, and it parses stored outfit metadata.
     */
    private val gson = Gson()
    /**
     * The parsed defaults, assigned once in init and never replaced. applyRemoteConfig's parameter
     * shadows this name, so incoming updates reach the preferences and never this field.
     */
    private val remoteConfig: RemoteConfig

    /**
     * This block must stay above every delegated property, because Kotlin runs initialisers in
     * textual order and each delegate below reads remoteConfig while it is being built.
     */
    init {
        val rawGlobalSettingJson = mergeConfigJsonForDefaultValue
            .get("raw").asJsonObject
            .get("globalSetting").toString()
        // The subtree is turned back into text and parsed again so that Gson can map it onto
        // RemoteConfig by reflection.
        remoteConfig = gson.fromJson(rawGlobalSettingJson, RemoteConfig::class.java)
    }

    /**
     * Although this is lazy, the first delegate below calls getPrefs() while the object is still
     * being constructed, so the file is in fact opened during construction.
     */
    private val prefsLazy = lazy {
        context.getSharedPreferences(
            "com.torlanix.base.config.remoteconfig.prefs",
            Context.MODE_PRIVATE
        )
    }

    /**
     * All keys in this file are read and written through this one preferences file, so the setters
     * and getters below always see each other's data.
     */
    private fun getPrefs(): SharedPreferences = prefsLazy.value

    /**
     * Every simple property follows this pattern: a unique key plus the matching value from the
     * parsed config. Each key must stay stable, because renaming it orphans any value already
     * stored.
     */
    var isBrandIdentityFixed by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isBrandIdentityFixed",
        remoteConfig.isBrandIdentityFixed()
    )

    /**
     * 看板 module 功能開關
     */
    var isBoardModuleEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isBoardModuleEnabled",
        remoteConfig.isBoardModuleEnabled()
    )

    /**
     * Google recaptcha 功能開關
     */
    var isRecaptchaEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isRecaptchaEnabled",
        remoteConfig.isRecaptchaEnabled()
    )

    /**
     * IN-APP UPDATE 功能開關
     */
    var isInAppUpdateEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isInAppUpdateEnabled",
        remoteConfig.isInAppUpdateEnabled()
    )

    /**
     * Session Management 功能開關
     */
    var isSessionManagementEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.sessionManagement.isEnabled",
        remoteConfig.isSessionManagementEnabled()
    )

    /**
     * Session Management 登入檢查清單.
     */
    var sessionManagementLoginCheckList: List<LoginCheckItem> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.sessionManagement.checkList",
            gson.toJson(remoteConfig.sessionManagementLoginCheckList())
        ),
        object : TypeToken<List<LoginCheckItem>>() {}.type
    )

    /**
     * App Proxy Logger Enabled.
     */
    var isAppProxyLoggerEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.appProxyLogger.isEnabled",
        remoteConfig.isAppProxyLoggerEnabled()
    )

    /**
     * App Proxy Logger Domain.
     */
    var appProxyLoggerDomain by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.appProxyLogger.domain",
        remoteConfig.appProxyLoggerDomain()
    )

    /**
     * App Proxy Logger Accept Event List.
     */
    var appProxyLoggerAcceptEvents: Map<String, Boolean> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.appProxyLogger.acceptEvents",
            gson.toJson(remoteConfig.appProxyLoggerAcceptEvents().toBooleanMap())
        ),
        object : TypeToken<Map<String, Boolean>>() {}.type
    )

    /**
     * 是否使用外部瀏覽器開啟 http url 功能開關
     */
    var isNonHttpsExternalBrowserEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.nonHttpsExternalBrowser.isEnabled",
        remoteConfig.isNonHttpsExternalBrowserEnabled()
    )

    /**
     * 搜尋功能預設精準搜尋
     */
    var isDefaultPreciseSearch by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isDefaultPreciseSearch",
        remoteConfig.isDefaultPreciseSearch()
    )

    /**
     * Smart Tag 功能開關
     */
    var isSmartTagEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.smartTag.isEnabled",
        remoteConfig.isSmartTagEnabled()
    )

    /**
     * 搜尋排序清單
     */
    var searchOrderByList: List<String> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.search.orderByList",
            gson.toJson(remoteConfig.searchOrderByList())
        ),
        object : TypeToken<List<String>>() {}.type
    )

    /**
     * DC強制跳轉 WebView 清單
     */
    var dcForceWebViewList: DCForceWebViewList by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.dc.forceWebViewList",
            gson.toJson(remoteConfig.dcForceWebViewList())
        ),
        object : TypeToken<DCForceWebViewList>() {}.type
    )

    /**
     * 第三方登入使用 CCT 開關
     */
    var isThirdPartyLoginWithCCTEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.thirdParty.login.cct.isEnabled",
        remoteConfig.isThirdPartyLoginWithCCTEnable()
    )

    /**
     * 門市庫存功能開關
     */
    var isStoreStockEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.storeStock.isEnabled",
        remoteConfig.isStoreStockEnabled()
    )

    /**
     * 首頁會員卡模組功能開關
     */
    var homePageMemberCardModuleEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.homePageMemberCardModuleEnabled",
        remoteConfig.homePageMemberCardModuleEnabled()
    )

    /**
     * Header A 樣式
     */
    var cmsHeaderALayoutType by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.cmsHeaderALayoutType",
        remoteConfig.cmsHeaderALayoutType()
    )

    /**
     * 定點按鈕動畫開關
     */
    var pinnedFABAnimationEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.pinnedFABAnimationEnabled",
        remoteConfig.pinnedFABAnimationEnabled()
    )

    /**
     * Customer Service FAB 位在 WebView 中才顯示
     */
    var isCustomerServiceFABWebOnly by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.isCustomerServiceFABWebOnly",
        remoteConfig.isCustomerServiceFABWebOnly()
    )

    /**
     * 第三方客服開關
     */
    var chatBotEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.isEnable",
        remoteConfig.chatBotEnabled()
    )

    /**
     * orEmpty turns a null parsed value into "" before the delegate sees it. applyRemoteConfig
     * applies the same conversion, so a null vendor in an update overwrites any stored vendor with
     * "".
     */
    var chatBotVendor by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.vendor",
        remoteConfig.chatBotVendor().orEmpty()
    )

    /**
     * The token keeps the same null-to-empty rule as the vendor, so a missing token is stored as
     * "" rather than left at its previous value.
     */
    var chatBotVendorToken1 by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.vendorToken1",
        remoteConfig.chatBotVendorToken1().orEmpty()
    )

    var chatBotVendorToken2 by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.vendorToken2",
        remoteConfig.chatBotVendorToken2().orEmpty()
    )

    /**
     * A null URL is stored as "" in the same way as the vendor and tokens.
     */
    var chatBotExtensionMarketplaceUrl by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.extensionMarketplaceUrl",
        remoteConfig.chatBotExtensionMarketplaceUrl().orEmpty()
    )

    /**
     * CMS 輪播自動切換秒數
     */
    fun getCmsAutoRotateTimer(): Float =
        getPrefs().getFloat(
            "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.cmsAutoRotateTimer",
            remoteConfig.cmsAutoRotateTimer().toFloat()
        )

    /**
     * The Double is narrowed to Float because SharedPreferences has no double type, so precision
     * beyond Float is lost; 3.0 stays 3.0f, but 0.1 becomes the nearest Float. commit writes
     * synchronously, and its boolean result is ignored.
     */
    fun setCmsAutoRotateTimer(value: Double) {
        getPrefs().edit()
            .putFloat(
                "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.cmsAutoRotateTimer",
                value.toFloat()
            )
            .commit()
    }

    /**
     * Zendesk FAB 開關
     */
    var zendeskFABIsEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.zendeskFABIsEnable",
        remoteConfig.zendeskFABIsEnable()
    )

    /**
     * A null channel key is stored as "", matching the chat bot strings.
     */
    var zendeskChannelKey by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.zendesk.channelKey",
        remoteConfig.zendeskChannelKey().orEmpty()
    )

    /**
     * The value type follows whatever RemoteConfig returns here, and applyRemoteConfig writes the
     * same type back.
     */
    var updateCurrencyRateIntervalSec by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.updateCurrencyRateIntervalSec",
        remoteConfig.updateCurrencyRateIntervalSec()
    )

    var updateCurrencyRateShouldFrequentlyUpdate by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.updateCurrencyRateShouldFrequentlyUpdate",
        remoteConfig.updateCurrencyRateShouldFrequentlyUpdate()
    )

    /**
     * 啟動時間監控－開關
     */
    var monitorLaunchTimeIsEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorLaunchTime.isEnable",
        remoteConfig.monitorLaunchTimeIsEnable()
    )

    /**
     * Together with the critical threshold below, this is copied as-is; nothing in this class
     * checks that warning is below critical.
     */
    var monitorLaunchTimeWarningThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorLaunchTime.warningThreshold",
        remoteConfig.monitorLaunchTimeWarningThreshold()
    )

    var monitorLaunchTimeCriticalThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorLaunchTime.criticalThreshold",
        remoteConfig.monitorLaunchTimeCriticalThreshold()
    )

    /**
     * API response Time 監控－開關
     */
    var monitorApiResponseTimeIsEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.isEnable",
        remoteConfig.monitorApiResponseTimeIsEnable()
    )

    /**
     * This list is held as a JSON array string and decoded with the List<String> type token on
     * each read.
     */
    var monitorApiResponseTimeExcludedAppVersions: List<String> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.excludedAppVersions",
            gson.toJson(remoteConfig.monitorApiResponseTimeExcludedAppVersions())
        ),
        object : TypeToken<List<String>>() {}.type
    )

    /**
     * Like the launch-time pair, the API warning and critical thresholds are stored independently,
     * with no ordering enforced.
     */
    var monitorApiResponseTimeWarningThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.warningThreshold",
        remoteConfig.monitorApiResponseTimeWarningThreshold()
    )

    var monitorApiResponseTimeCriticalThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.criticalThreshold",
        remoteConfig.monitorApiResponseTimeCriticalThreshold()
    )

    /**
     * 將每個 key 對應為 true
     */
    private fun List<String>.toBooleanMap(): Map<String, Boolean> {
        // LinkedHashMap keeps the list's order. Duplicate keys collapse into one entry, so
        // ["a","b","a"] becomes {a=true, b=true}, and an empty list gives an empty map.
        val map = LinkedHashMap<String, Boolean>()
        for (key in this) {
            map[key] = true
        }
        return map
    }

    /**
     * Copies every setting from an update into storage, one key at a time. The timer and outfit
     * writes each commit on their own, so the batch is not atomic.
     */
    fun applyRemoteConfig(remoteConfig: RemoteConfig?) {
        // A null update is ignored entirely, and every stored value is kept.
        remoteConfig ?: return

        remoteConfig.isBrandIdentityFixed().also { isBrandIdentityFixed = it }
        remoteConfig.isBoardModuleEnabled().also { isBoardModuleEnabled = it }
        remoteConfig.isInAppUpdateEnabled().also { isInAppUpdateEnabled = it }
        remoteConfig.isRecaptchaEnabled().also { isRecaptchaEnabled = it }
        remoteConfig.isSessionManagementEnabled().also { isSessionManagementEnabled = it }
        remoteConfig.isNonHttpsExternalBrowserEnabled().also { isNonHttpsExternalBrowserEnabled = it }

        // This list is serialised to JSON by its delegate, and reading it back uses the
        // List<LoginCheckItem> type token.
        remoteConfig.sessionManagementLoginCheckList().also { sessionManagementLoginCheckList = it }
        remoteConfig.isAppProxyLoggerEnabled().also { isAppProxyLoggerEnabled = it }
        remoteConfig.appProxyLoggerDomain().also { appProxyLoggerDomain = it }
        // The update carries a list of event names, but the property is a map, so the list is
        // converted first to match the stored type and the default built above.
        remoteConfig.appProxyLoggerAcceptEvents().toBooleanMap().also { appProxyLoggerAcceptEvents = it }
        remoteConfig.isDefaultPreciseSearch().also { isDefaultPreciseSearch = it }
        remoteConfig.isSmartTagEnabled().also { isSmartTagEnabled = it }
        remoteConfig.searchOrderByList().also { searchOrderByList = it }
        remoteConfig.isThirdPartyLoginWithCCTEnable().also { isThirdPartyLoginWithCCTEnable = it }
        remoteConfig.isStoreStockEnabled().also { isStoreStockEnabled = it }
        remoteConfig.homePageMemberCardModuleEnabled().also { homePageMemberCardModuleEnabled = it }

        remoteConfig.cmsHeaderALayoutType().also { cmsHeaderALayoutType = it }
        remoteConfig.pinnedFABAnimationEnabled().also { pinnedFABAnimationEnabled = it }
        remoteConfig.isCustomerServiceFABWebOnly().also { isCustomerServiceFABWebOnly = it }

        remoteConfig.chatBotEnabled().also { chatBotEnabled = it }
        // Because of orEmpty, a null from the update clears any stored string to "". The outfit
        // setters below do the opposite and keep the old value when given null.
        remoteConfig.chatBotVendor().orEmpty().also { chatBotVendor = it }
        remoteConfig.chatBotVendorToken1().orEmpty().also { chatBotVendorToken1 = it }
        remoteConfig.chatBotVendorToken2().orEmpty().also { chatBotVendorToken2 = it }
        remoteConfig.chatBotExtensionMarketplaceUrl().orEmpty().also { chatBotExtensionMarketplaceUrl = it }

        remoteConfig.zendeskFABIsEnable().also { zendeskFABIsEnable = it }
        remoteConfig.zendeskChannelKey().orEmpty().also { zendeskChannelKey = it }

        remoteConfig.updateCurrencyRateIntervalSec().also { updateCurrencyRateIntervalSec = it }
        remoteConfig.updateCurrencyRateShouldFrequentlyUpdate().also { updateCurrencyRateShouldFrequentlyUpdate = it }

        remoteConfig.monitorLaunchTimeIsEnable().also { monitorLaunchTimeIsEnable = it }
        remoteConfig.monitorLaunchTimeWarningThreshold().also { monitorLaunchTimeWarningThreshold = it }
        remoteConfig.monitorLaunchTimeCriticalThreshold().also { monitorLaunchTimeCriticalThreshold = it }

        remoteConfig.monitorApiResponseTimeIsEnable().also { monitorApiResponseTimeIsEnable = it }
        remoteConfig.monitorApiResponseTimeExcludedAppVersions().also { monitorApiResponseTimeExcludedAppVersions = it }
        remoteConfig.monitorApiResponseTimeWarningThreshold().also { monitorApiResponseTimeWarningThreshold = it }
        remoteConfig.monitorApiResponseTimeCriticalThreshold().also { monitorApiResponseTimeCriticalThreshold = it }

        // The whole DCForceWebViewList object is replaced, not merged with what is stored.
        remoteConfig.dcForceWebViewList().also { dcForceWebViewList = it }

        // This goes through the setter, so the Double from the update is stored as a Float.
        remoteConfig.cmsAutoRotateTimer().also { setCmsAutoRotateTimer(it) }

        // These three setters skip null, so a missing outfit value in an update leaves the
        // previously stored value in place.
        remoteConfig.outfitModuleIsEnable().also { setOutfitModuleEnabled(it) }
        remoteConfig.outfitModuleName().also { setOutfitModuleName(it) }
        remoteConfig.outfitModuleMetaData().also { setOutfitModuleMetaData(it) }
    }

    /**
     * A null value writes nothing. A non-null value is committed synchronously under the key that
     * isOutfitModuleEnabled reads.
     */
    fun setOutfitModuleEnabled(value: Boolean?) {
        value?.let {
            getPrefs().edit()
                .putBoolean("com.torlanix.base.config.remoteconfig.outfitModule.isEnable", it)
                .commit()
        }
    }

    /**
     * The list is stored as a JSON array string; getOutfitModuleMetaData decodes it with the
     * matching List<OutfitMetaData> type.
     */
    fun setOutfitModuleMetaData(value: List<OutfitMetaData>?) {
        value?.let {
            getPrefs().edit()
                .putString(
                    "com.torlanix.base.config.remoteconfig.outfitModule.metaData",
                    Gson().toJson(it)
                )
                .commit()
        }
    }

    /**
     * The key here must stay identical to the one in getOutfitModuleName. A null value writes
     * nothing.
     */
    fun setOutfitModuleName(value: String?) {
        value?.let {
            getPrefs().edit()
                .putString("com.torlanix.base.config.remoteconfig.outfitModuleName", it)
                .commit()
        }
    }

    /**
     * When nothing is stored, the parsed default is returned, and a null default becomes false.
     */
    fun isOutfitModuleEnabled(): Boolean {
        return getPrefs().getBoolean(
            "com.torlanix.base.config.remoteconfig.outfitModule.isEnable", remoteConfig.outfitModuleIsEnable() ?: false
        )
    }

    /**
     * The result is never null: when nothing is stored, the JSON of the parsed list is used, or
     * "[]" if that list is null. Stored text that is not valid JSON is not caught here.
     */
    fun getOutfitModuleMetaData(): List<OutfitMetaData> {
        // 定義 Type 結構
        val type = object : TypeToken<List<OutfitMetaData>>() {}.type
        // getString can return null only if null was stored; the outer ?: covers that case, and
        // the inner ?: covers Gson returning null for empty text.
        return getPrefs().getString(
            "com.torlanix.base.config.remoteconfig.outfitModule.metaData",
            gson.toJson(remoteConfig.outfitModuleMetaData().orEmpty())
        )?.let { json ->
            // 使用 Type 結構解析 JSON 字串
            Gson().fromJson<List<OutfitMetaData>>(json, type) ?: emptyList()
        } ?: emptyList()
    }

    /**
     * The return type is nullable, but when nothing is stored the fallback is the parsed name, or
     * "" if that is null.
     */
    fun getOutfitModuleName(): String? {
        return getPrefs().getString(
            "com.torlanix.base.config.remoteconfig.outfitModuleName",
            remoteConfig.outfitModuleName().orEmpty()
        )
    }
}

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
 * Holds the remote config flags and values, persisted in a private SharedPreferences file. Until
 * applyRemoteConfig writes a key, each property reads its default from the "raw.globalSetting"
 * object of the merged config JSON passed in.
 */
class RemoteConfigMap(
    private val context: Context,
    mergeConfigJsonForDefaultValue: JsonObject
) {

    private val gson = Gson()
    private val remoteConfig: RemoteConfig

    init {
        // This init block must stay above the delegated properties. Kotlin runs initializers in
        // declaration order, and every delegate below reads remoteConfig for its default. The
        // constructor throws if "raw" is missing or is not a JSON object.
        val rawGlobalSettingJson = mergeConfigJsonForDefaultValue
            .get("raw").asJsonObject
            .get("globalSetting").toString()
        remoteConfig = gson.fromJson(rawGlobalSettingJson, RemoteConfig::class.java)
    }

    /**
     * Every delegate below calls getPrefs() while the instance is being built, so the file is
     * opened during construction.
     */
    private val prefsLazy = lazy {
        context.getSharedPreferences(
            "com.torlanix.base.config.remoteconfig.prefs",
            Context.MODE_PRIVATE
        )
    }

    private fun getPrefs(): SharedPreferences = prefsLazy.value

    /**
     * The key strings are the stored identity of each value. Renaming one orphans what was saved
     * under the old key, and the default is read again.
     */
    var isBrandIdentityFixed by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isBrandIdentityFixed",
        remoteConfig.D()
    )

    /**
     * 看板 module 功能開關
     */
    var isBoardModuleEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isBoardModuleEnabled",
        remoteConfig.H()
    )

    /**
     * Google recaptcha 功能開關
     */
    var isRecaptchaEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isRecaptchaEnabled",
        remoteConfig.J()
    )

    /**
     * IN-APP UPDATE 功能開關
     */
    var isInAppUpdateEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isInAppUpdateEnabled",
        remoteConfig.G()
    )

    /**
     * Session Management 功能開關
     */
    var isSessionManagementEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.sessionManagement.isEnabled",
        remoteConfig.K()
    )

    /**
     * Session Management 登入檢查清單.
     */
    var sessionManagementLoginCheckList: List<LoginCheckItem> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.sessionManagement.checkList",
            gson.toJson(remoteConfig.x())
        ),
        object : TypeToken<List<LoginCheckItem>>() {}.type
    )

    /**
     * App Proxy Logger Enabled.
     */
    var isAppProxyLoggerEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.appProxyLogger.isEnabled",
        remoteConfig.C()
    )

    /**
     * App Proxy Logger Domain.
     */
    var appProxyLoggerDomain by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.appProxyLogger.domain",
        remoteConfig.b()
    )

    /**
     * App Proxy Logger Accept Event List.
     */
    var appProxyLoggerAcceptEvents: Map<String, Boolean> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.appProxyLogger.acceptEvents",
            gson.toJson(remoteConfig.a().toBooleanMap())
        ),
        object : TypeToken<Map<String, Boolean>>() {}.type
    )

    /**
     * 是否使用外部瀏覽器開啟 http url 功能開關
     */
    var isNonHttpsExternalBrowserEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.nonHttpsExternalBrowser.isEnabled",
        remoteConfig.I()
    )

    /**
     * 搜尋功能預設精準搜尋
     */
    var isDefaultPreciseSearch by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.isDefaultPreciseSearch",
        remoteConfig.F()
    )

    /**
     * Smart Tag 功能開關
     */
    var isSmartTagEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.smartTag.isEnabled",
        remoteConfig.L()
    )

    /**
     * 搜尋排序清單
     */
    var searchOrderByList: List<String> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.search.orderByList",
            gson.toJson(remoteConfig.w())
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
            gson.toJson(remoteConfig.j())
        ),
        object : TypeToken<DCForceWebViewList>() {}.type
    )

    /**
     * 第三方登入使用 CCT 開關
     */
    var isThirdPartyLoginWithCCTEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.thirdParty.login.cct.isEnabled",
        remoteConfig.N()
    )

    /**
     * 門市庫存功能開關
     */
    var isStoreStockEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.storeStock.isEnabled",
        remoteConfig.M()
    )

    /**
     * 首頁會員卡模組功能開關
     */
    var homePageMemberCardModuleEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.homePageMemberCardModuleEnabled",
        remoteConfig.k()
    )

    /**
     * Header A 樣式
     */
    var cmsHeaderALayoutType by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.cmsHeaderALayoutType",
        remoteConfig.i()
    )

    /**
     * 定點按鈕動畫開關
     */
    var pinnedFABAnimationEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.pinnedFABAnimationEnabled",
        remoteConfig.v()
    )

    /**
     * Customer Service FAB 位在 WebView 中才顯示
     */
    var isCustomerServiceFABWebOnly by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.isCustomerServiceFABWebOnly",
        remoteConfig.E()
    )

    /**
     * 第三方客服開關
     */
    var chatBotEnabled by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.isEnable",
        remoteConfig.d()
    )

    /**
     * orEmpty keeps the default non-null, so a missing vendor reads as "" rather than null.
     */
    var chatBotVendor by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.vendor",
        remoteConfig.e().orEmpty()
    )

    var chatBotVendorToken1 by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.vendorToken1",
        remoteConfig.f().orEmpty()
    )

    var chatBotVendorToken2 by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.vendorToken2",
        remoteConfig.g().orEmpty()
    )

    var chatBotExtensionMarketplaceUrl by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.chatBotConfig.extensionMarketplaceUrl",
        remoteConfig.c().orEmpty()
    )

    /**
     * CMS 輪播自動切換秒數
     */
    fun getCmsAutoRotateTimer(): Float =
        getPrefs().getFloat(
            "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.cmsAutoRotateTimer",
            remoteConfig.h().toFloat()
        )

    /**
     * The value is stored as a Float, so Double precision is lost. For example, 2.5 is kept
     * exactly, while 0.1 becomes the nearest float. commit() writes synchronously before
     * returning.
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
        remoteConfig.B()
    )

    var zendeskChannelKey by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.cmsExtendedSettings.zendesk.channelKey",
        remoteConfig.A().orEmpty()
    )

    var updateCurrencyRateIntervalSec by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.updateCurrencyRateIntervalSec",
        remoteConfig.y()
    )

    var updateCurrencyRateShouldFrequentlyUpdate by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.updateCurrencyRateShouldFrequentlyUpdate",
        remoteConfig.z()
    )

    /**
     * 啟動時間監控－開關
     */
    var monitorLaunchTimeIsEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorLaunchTime.isEnable",
        remoteConfig.q()
    )

    var monitorLaunchTimeWarningThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorLaunchTime.warningThreshold",
        remoteConfig.r()
    )

    var monitorLaunchTimeCriticalThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorLaunchTime.criticalThreshold",
        remoteConfig.p()
    )

    /**
     * API response Time 監控－開關
     */
    var monitorApiResponseTimeIsEnable by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.isEnable",
        remoteConfig.n()
    )

    /**
     * Lists and maps are stored as JSON strings and decoded through the given TypeToken on each
     * read.
     */
    var monitorApiResponseTimeExcludedAppVersions: List<String> by SerializedJsonObjectDelegate(
        SharedPreferenceDelegate(
            getPrefs(),
            "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.excludedAppVersions",
            gson.toJson(remoteConfig.m())
        ),
        object : TypeToken<List<String>>() {}.type
    )

    var monitorApiResponseTimeWarningThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.warningThreshold",
        remoteConfig.o()
    )

    var monitorApiResponseTimeCriticalThreshold by SharedPreferenceDelegate(
        getPrefs(),
        "com.torlanix.base.config.remoteconfig.monitorApiResponseTime.criticalThreshold",
        remoteConfig.l()
    )

    /**
     * 將每個 key 對應為 true
     */
    private fun List<String>.toBooleanMap(): Map<String, Boolean> {
        // LinkedHashMap keeps the list order. Duplicate keys collapse into one entry, so ["a",
        // "b", "a"] becomes {a=true, b=true}.
        val map = LinkedHashMap<String, Boolean>()
        for (key in this) {
            map[key] = true
        }
        return map
    }

    /**
     * A null config is ignored and every stored value is kept. Otherwise each property is
     * overwritten, and nullable strings are written as "". The outfit values are the exception:
     * their setters skip nulls, so earlier values survive.
     */
    fun applyRemoteConfig(remoteConfig: RemoteConfig?) {
        remoteConfig ?: return

        remoteConfig.D().also { isBrandIdentityFixed = it }
        remoteConfig.H().also { isBoardModuleEnabled = it }
        remoteConfig.G().also { isInAppUpdateEnabled = it }
        remoteConfig.J().also { isRecaptchaEnabled = it }
        remoteConfig.K().also { isSessionManagementEnabled = it }
        remoteConfig.I().also { isNonHttpsExternalBrowserEnabled = it }

        remoteConfig.x().also { sessionManagementLoginCheckList = it }
        remoteConfig.C().also { isAppProxyLoggerEnabled = it }
        remoteConfig.b().also { appProxyLoggerDomain = it }
        remoteConfig.a().toBooleanMap().also { appProxyLoggerAcceptEvents = it }
        remoteConfig.F().also { isDefaultPreciseSearch = it }
        remoteConfig.L().also { isSmartTagEnabled = it }
        remoteConfig.w().also { searchOrderByList = it }
        remoteConfig.N().also { isThirdPartyLoginWithCCTEnable = it }
        remoteConfig.M().also { isStoreStockEnabled = it }
        remoteConfig.k().also { homePageMemberCardModuleEnabled = it }

        remoteConfig.i().also { cmsHeaderALayoutType = it }
        remoteConfig.v().also { pinnedFABAnimationEnabled = it }
        remoteConfig.E().also { isCustomerServiceFABWebOnly = it }

        remoteConfig.d().also { chatBotEnabled = it }
        remoteConfig.e().orEmpty().also { chatBotVendor = it }
        remoteConfig.f().orEmpty().also { chatBotVendorToken1 = it }
        remoteConfig.g().orEmpty().also { chatBotVendorToken2 = it }
        remoteConfig.c().orEmpty().also { chatBotExtensionMarketplaceUrl = it }

        remoteConfig.B().also { zendeskFABIsEnable = it }
        remoteConfig.A().orEmpty().also { zendeskChannelKey = it }

        remoteConfig.y().also { updateCurrencyRateIntervalSec = it }
        remoteConfig.z().also { updateCurrencyRateShouldFrequentlyUpdate = it }

        remoteConfig.q().also { monitorLaunchTimeIsEnable = it }
        remoteConfig.r().also { monitorLaunchTimeWarningThreshold = it }
        remoteConfig.p().also { monitorLaunchTimeCriticalThreshold = it }

        remoteConfig.n().also { monitorApiResponseTimeIsEnable = it }
        remoteConfig.m().also { monitorApiResponseTimeExcludedAppVersions = it }
        remoteConfig.o().also { monitorApiResponseTimeWarningThreshold = it }
        remoteConfig.l().also { monitorApiResponseTimeCriticalThreshold = it }

        remoteConfig.j().also { dcForceWebViewList = it }

        // This goes through the Float setter, because no delegate backs this value.
        remoteConfig.h().also { setCmsAutoRotateTimer(it) }

        // These three are nullable. A null leaves the previously stored value in place instead of
        // clearing it.
        remoteConfig.s().also { setOutfitModuleEnabled(it) }
        remoteConfig.u().also { setOutfitModuleName(it) }
        remoteConfig.t().also { setOutfitModuleMetaData(it) }
    }

    /**
     * When the value is null, nothing is written.
     */
    fun setOutfitModuleEnabled(value: Boolean?) {
        value?.let {
            getPrefs().edit()
                .putBoolean("com.torlanix.base.config.remoteconfig.outfitModule.isEnable", it)
                .commit()
        }
    }

    /**
     * The list is stored as a JSON string and decoded again by getOutfitModuleMetaData.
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

    fun setOutfitModuleName(value: String?) {
        value?.let {
            getPrefs().edit()
                .putString("com.torlanix.base.config.remoteconfig.outfitModuleName", it)
                .commit()
        }
    }

    /**
     * Before any value is stored, this uses the bundled value, and false if that is absent.
     */
    fun isOutfitModuleEnabled(): Boolean {
        return getPrefs().getBoolean(
            "com.torlanix.base.config.remoteconfig.outfitModule.isEnable", remoteConfig.s() ?: false
        )
    }

    /**
     * Never returns null. A stored JSON null decodes to an empty list.
     */
    fun getOutfitModuleMetaData(): List<OutfitMetaData> {
        // 定義 Type 結構
        val type = object : TypeToken<List<OutfitMetaData>>() {}.type
        return getPrefs().getString(
            "com.torlanix.base.config.remoteconfig.outfitModule.metaData",
            gson.toJson(remoteConfig.t().orEmpty())
        )?.let { json ->
            // 使用 Type 結構解析 JSON 字串
            Gson().fromJson<List<OutfitMetaData>>(json, type) ?: emptyList()
        } ?: emptyList()
    }

    fun getOutfitModuleName(): String? {
        return getPrefs().getString(
            "com.torlanix.base.config.remoteconfig.outfitModuleName",
            remoteConfig.u().orEmpty()
        )
    }
}

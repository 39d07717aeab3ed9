package com.torlanix.base.config

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quasatra.app.morpheus.ServerType
import com.quasatra.app.morpheus.model.ServerConfig
import com.google.gson.JsonParser
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.data.ModuleConfig
import com.torlanix.base.config.data.Modules
import com.torlanix.base.config.remoteconfig.RemoteConfigMap
import com.torlanix.data.bffmodel.welcomepage.DCForceWebViewList
import com.torlanix.data.bffmodel.welcomepage.LoginCheckItem
import com.torlanix.data.bffmodel.welcomepage.RemoteConfig

/**
 * The shop's settings as the app runs with them: the app config the welcome page loads from the server
 * ([init]), its remote config values, and the member settings the home page stores.
 */
object NyConfigV2 {
    private var appConfig = JsonObject()
    private var remoteConfigMap: RemoteConfigMap? = null

    private fun prefs() = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.base.config.nyconfig", Context.MODE_PRIVATE)

    /**
     * Takes the app config: shop settings and the remote config, over the global setting shipped with the app
     * (R.raw.global_setting), which gives the remote-config values their defaults.
     */
    fun init(context: Context, config: JsonObject) {
        appConfig = config
        val globalSetting = context.resources.openRawResource(R.raw.global_setting).reader().use { JsonParser.parseReader(it) }
        val merged = JsonObject().apply { add("raw", JsonObject().apply { add("globalSetting", globalSetting) }) }
        remoteConfigMap = RemoteConfigMap(context, merged).apply {
            applyRemoteConfig(Gson().fromJson(config.get("RemoteConfig"), RemoteConfig::class.java))
        }
    }

    /** The shop this app is built for (R.integer.shop_id). */
    fun getShopId(): Int = TorlaNixApp.getAppResources().getInteger(R.integer.shop_id)

    /** This app's id at the shop (its package name), sent with coupon collection. */
    fun getAppId(): String = TorlaNixApp.getAppContext().packageName

    /** Days the shop site's tracking cookies (e.g. trace-fr) are kept: the app config's, else 30. */
    fun getCookieExpiry(): Int = appConfig.get("CookieExpiryDays")?.takeIf { !it.isJsonNull }?.asInt ?: 30

    /** Whether the checkout page reports its purchases itself (JSI tracking) instead of the app. */
    fun isShoppingCartJsiTrackingEnabled(): Boolean = flag("IsShoppingCartJsiTrackingEnabled")

    /** Whether the shop runs its coupon center (app config). */
    fun isCouponCenterEnabled(): Boolean = flag("IsCouponCenterEnabled")

    /** The shop's market (country) code from its app config, e.g. "TW" or "MY"; empty when the config has none. */
    fun getMarket(): String = text("Market").orEmpty()

    fun getAppVersion(): String {
        val context = TorlaNixApp.getAppContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    fun getAppPackageName(): String = text("PackageName") ?: TorlaNixApp.getAppContext().packageName

    fun isNonGooglePlay(): Boolean = flag("IsNonGooglePlay")

    fun isStandbyScanEnable(): Boolean = flag("IsStandbyScanEnable")

    /** Whether lists pass their product cards through the product-card view model before showing them. */
    fun isProductCardProcessEnabled(): Boolean = flag("IsProductCardProcessEnabled")

    /** Whether a search result's cards are sorted on the device as well, in the chosen order. */
    fun isProductCardSortEnabled(): Boolean = flag("IsProductCardSortEnabled")

    /** Where a non-Play build downloads its installer. */
    fun getApkDownloadUrl(): String? = text("ApkUrl")

    fun getShopAppSettings(): ShopAppSettings = ShopAppSettings(remoteConfigMap)

    fun setEnableMembershipCard(enable: Boolean) = prefs().edit().putBoolean("isEnableMembershipCard", enable).apply()

    fun setEnableStoredValue(enable: Boolean) = prefs().edit().putBoolean("isEnableStoredValue", enable).apply()

    fun setWalletSettingData(data: JsonObject?) = prefs().edit().putString("walletSettingData", data?.toString()).apply()

    fun setEnableStampPoint(enable: Boolean) = prefs().edit().putBoolean("isEnableStampPoint", enable).apply()

    fun setVipMemberDisplaySettingsJson(json: String) = prefs().edit().putString("vipMemberDisplaySettings", json).apply()

    fun setInfoSecurityEnable(enable: Boolean) = prefs().edit().putBoolean("isInfoSecurityEnable", enable).apply()

    /** Whether this build logs its background work (IsDebugMode of the app config). */
    fun isDebugMode(): Boolean = flag("IsDebugMode")

    fun isSessionManagementEnabled(): Boolean = remoteConfigMap?.isSessionManagementEnabled ?: false

    fun loginSettings(): LoginSettings = LoginSettings(remoteConfigMap?.sessionManagementLoginCheckList.orEmpty(), flag("IsLogoutFlagEnabled"))

    /** The host of the login service, whose answers wrap their payload in "data" (SessionHost of the app config). */
    fun sessionHost(): String = text("SessionHost") ?: Uri.parse(ApiClients.baseUrl()).host.orEmpty()

    /** The chat of the floating toolbox: no provider while the shop's chat bot is off. */
    val chatConfig: ChatConfig
        get() = ChatConfig(
            if (remoteConfigMap?.chatBotEnabled == true) remoteConfigMap?.chatBotVendor.orEmpty() else "",
            remoteConfigMap?.chatBotExtensionMarketplaceUrl.orEmpty(),
            remoteConfigMap?.chatBotVendorToken1.orEmpty(),
        )

    /** The Zendesk messaging channel of the floating toolbox's help button, or null while it is off. */
    fun zendeskChannelKey(): String? = remoteConfigMap?.takeIf { it.zendeskFABIsEnable }?.zendeskChannelKey

    /** Whether the floating toolbox's pin button pulses when it appears. */
    fun isPinnedFabAnimationEnabled(): Boolean = remoteConfigMap?.pinnedFABAnimationEnabled ?: false

    /** The referee pickers' title set by the shop; blank for the app's own. */
    fun getRefereeActionBarTitle(): String = text("RefereeActionBarTitle").orEmpty()

    /** Whether the shop hides the member barcode (the side bar then never asks for it). */
    fun isMemberBarCodeHidden(): Boolean = flag("IsMemberBarCodeHidden")

    /** Whether the shop's wallet settings (VIP member display settings) show a member barcode. */
    fun isMemberBarCodeEnabled(): Boolean = prefs().getString("walletSettingData", null)
        ?.let { JsonParser.parseString(it).takeIf { json -> json.isJsonObject }?.asJsonObject?.get("isEnableBarcode")?.asBoolean } ?: false

    /** Whether a member must verify a phone number before the member barcode shows. */
    fun isPhoneVerificationRequired(): Boolean = flag("IsPhoneVerificationRequired")

    /** How the shop lists its stores: "Area" (by city) or "List" (the shop's order). */
    fun getLocationListMode(): String = text("LocationListMode") ?: "List"

    /** Whether the referee store list, when location is on, keeps the nearest stores first when a search is cleared. */
    fun isRefereeNearestLocationEnabled(): Boolean = flag("IsRefereeNearestLocationEnabled")

    /** The newest app version the shop offers outside Google Play (its installer at [getApkDownloadUrl]). */
    fun getLatestAppVersion(): String? = text("LatestAppVersion")

    /** Whether the shop binds its employees as referees (else its stores). */
    fun isRefereeEmployeeEnabled(): Boolean = flag("IsRefereeEmployeeEnabled")

    /** Days without opening the app before the come-back reminder. */
    fun getHibernationRemindDays(): Int = appConfig.get("HibernationRemindDays")?.takeIf { !it.isJsonNull }?.asInt ?: 30

    /** The Design Cloud host the debug menu picked (AWS, GCP or KERNEL_DEFAULT). */
    fun getQuasaTraHost(): String = QuasaTraDebugPrefs(TorlaNixApp.getAppContext()).getHost()

    /** The DC server: the shop's API address, pinned (Production) where it speaks https. */
    fun getQuasaTraConfig(): ServerConfig = ApiClients.baseUrl().let {
        ServerConfig(if (it.startsWith("https")) ServerType.Production else ServerType.Development, it)
    }

    /** How many best sellers a product page lists beside its sale page. */
    fun getProductPageLimit(): Int = appConfig.get("ProductPageLimit")?.takeIf { !it.isJsonNull }?.asInt ?: 10

    /** The server environment the shop's web pages are on ("prod" unless the app config names another). */
    @JvmStatic
    fun getApiEnv(): String = text("ApiEnv") ?: "prod"

    /** Whether the shop's VIP member settings show the membership card. */
    fun isMembershipCardEnabled(): Boolean = prefs().getBoolean("isEnableMembershipCard", false)

    /** Whether the home page shows the member card (remote config's homePageMemberCardModuleEnabled). */
    fun isHomePageMemberCardModuleEnabled(): Boolean = remoteConfigMap?.homePageMemberCardModuleEnabled ?: false

    /** Whether the payments wallet's stored value is on for this shop. */
    fun isStoredValueEnabled(): Boolean = prefs().getBoolean("isEnableStoredValue", false)

    /** The product page's switches of the shop. */
    fun getShopConfig(): ShopConfig = ShopConfig(flag("IsStoreStockQueryEnabled"), flag("IsTwStaffBoard"), flag("IsRecommendProductEnabled"))

    /** What the shop hides of the product page. */
    object CustomUi {
        fun isProductBottomButtonHidden(): Boolean = NyConfigV2.flag("IsProductBottomButtonHidden")

        fun isDeliveryInfoHidden(): Boolean = NyConfigV2.flag("IsDeliveryInfoHidden")
    }

    /** Whether the notification centre offers "mark all read" (the CMS must allow it too). */
    fun isNotifyMarkAllReadEnabled(): Boolean = flag("IsNotifyMarkAllReadEnabled")

    /** Whether the shop's CMS pages are on. */
    fun isCmsEnabled(): Boolean = flag("IsCmsEnabled")

    /** The shop's servers: the app config's address for each, else the one address the app calls. */
    fun getApiServer(): String = server("ApiServer")

    fun getWebServer(): String = server("WebServer")

    fun getAppServer(): String = server("AppServer")

    fun getPhpServer(): String = server("PhpServer")

    fun getCdnServer(): String = server("CdnServer")

    fun getCmsServer(): String = server("CmsServer")

    fun getFtsApiServer(): String = server("FtsApiServer")

    fun getGraphQlServer(): String = text("GraphQlServer") ?: (ApiClients.baseUrl().trimEnd('/') + "/graphql")

    /** The domain of the shop's dynamic (share) links. */
    fun getFdlDomain(): String = text("FdlDomain").orEmpty()

    /** [module]'s setting in the app config's "Modules" object (off when absent). */
    fun getModuleConfig(module: Modules): ModuleConfig {
        val config = appConfig.getAsJsonObject("Modules")?.getAsJsonObject(module.name)
        fun field(key: String) = config?.get(key)?.takeIf { !it.isJsonNull }
        return ModuleConfig(field("IsEnabled")?.asBoolean ?: false, field("Name")?.asString.orEmpty(), field("DisplayName")?.asString.orEmpty())
    }

    /** The host of the official shop's own site (the OfficialShopUrl module's address). */
    @JvmStatic
    fun getOfficialShopUrlHost(): String = Uri.parse(getModuleConfig(Modules.OfficialShopUrl).name).host.orEmpty()

    /** The location service settings (the app config's "Lbs" object) as text. */
    fun getLbsConfig(): String = appConfig.get("Lbs")?.toString().orEmpty()

    /** Whether the app shows the brand identity bar, with its [getLeftLink] and [getRightLink]. */
    fun isBrandIdentity(): Boolean = flag("IsBrandIdentity")

    fun getLeftLink(): String = text("BrandIdentityLeftLink").orEmpty()

    fun getRightLink(): String = text("BrandIdentityRightLink").orEmpty()

    /** How the shop censors browsing: "None", "Login" (visitors log in first) or "Blur". */
    fun getCensorType(): String = appConfig.getAsJsonObject("Censor").let {
        when {
            it?.get("IsEnable")?.asBoolean != true -> "None"
            it.get("IsNeedLogin")?.asBoolean == true -> "Login"
            else -> "Blur"
        }
    }

    private fun server(key: String): String = text(key) ?: ApiClients.baseUrl()

    private fun text(key: String): String? = appConfig.get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun flag(key: String): Boolean = appConfig.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
}

/** The shop app's switches from the remote config (off until the app config is loaded). */
class ShopAppSettings(private val remoteConfigMap: RemoteConfigMap?) {
    fun isInAppUpdateEnable(): Boolean = remoteConfigMap?.isInAppUpdateEnabled ?: false

    fun getDcForceWebViewList(): DCForceWebViewList = remoteConfigMap?.dcForceWebViewList ?: DCForceWebViewList()

    /** Where the app-proxy logger takes [event] ("http(s)://domain"), or null when it is off or doesn't take it. */
    fun getAppProxyLoggerDomain(event: String): String? = remoteConfigMap
        ?.takeIf { it.isAppProxyLoggerEnabled && it.appProxyLoggerAcceptEvents[event] == true }
        ?.appProxyLoggerDomain?.takeIf { it.isNotBlank() }
}

/** The member session rules: the return codes that mean a session ended, and whether callers then get a 503. */
class LoginSettings(private val loginCheckItems: List<LoginCheckItem>, private val isLogoutFlagEnabled: Boolean) {
    fun loginCheckItems(): List<LoginCheckItem> = loginCheckItems

    fun isLogoutFlagEnabled(): Boolean = isLogoutFlagEnabled
}

/**
 * The shop's chat bot: its [provider] (vendor), the vendor's chat address ([url], empty: the stand-in server's) and
 * the shop's [token] at the vendor.
 */
class ChatConfig(val provider: String, val url: String, val token: String)

/** The product page's switches: the store-stock row, the TW staff board's title, the recommended products. */
class ShopConfig(private val storeStockQuery: Boolean, private val twStaffBoard: Boolean, private val recommendProduct: Boolean) {
    fun isStoreStockQueryEnabled() = storeStockQuery

    fun isTwStaffBoard() = twStaffBoard

    fun isRecommendProductEnabled() = recommendProduct
}

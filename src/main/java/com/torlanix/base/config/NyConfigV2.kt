package com.torlanix.base.config

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.config.remoteconfig.RemoteConfigMap
import com.torlanix.data.bffmodel.welcomepage.DCForceWebViewList
import com.torlanix.data.bffmodel.welcomepage.RemoteConfig

/**
 * The shop's settings as the app runs with them: the app config the welcome page loads from the server
 * ([init]), its remote config values, and the member settings the home page stores.
 */
object NyConfigV2 {
    private var appConfig = JsonObject()
    private var remoteConfigMap: RemoteConfigMap? = null

    private fun prefs() = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.base.config.nyconfig", Context.MODE_PRIVATE)

    /** Takes the app config: shop settings, the merged config (remote-config defaults) and the remote config. */
    fun init(context: Context, config: JsonObject) {
        appConfig = config
        remoteConfigMap = RemoteConfigMap(context, config.getAsJsonObject("MergedConfig")).apply {
            applyRemoteConfig(Gson().fromJson(config.get("RemoteConfig"), RemoteConfig::class.java))
        }
    }

    /** The shop this app is built for (R.integer.shop_id). */
    fun getShopId(): Int = TorlaNixApp.getAppResources().getInteger(R.integer.shop_id)

    fun getAppVersion(): String {
        val context = TorlaNixApp.getAppContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    fun getAppPackageName(): String = text("PackageName") ?: TorlaNixApp.getAppContext().packageName

    fun isNonGooglePlay(): Boolean = flag("IsNonGooglePlay")

    fun isStandbyScanEnable(): Boolean = flag("IsStandbyScanEnable")

    /** Where a non-Play build downloads its installer. */
    fun getApkDownloadUrl(): String? = text("ApkUrl")

    fun getShopAppSettings(): ShopAppSettings = ShopAppSettings(remoteConfigMap)

    fun setEnableMembershipCard(enable: Boolean) = prefs().edit().putBoolean("isEnableMembershipCard", enable).apply()

    fun setEnableStoredValue(enable: Boolean) = prefs().edit().putBoolean("isEnableStoredValue", enable).apply()

    fun setWalletSettingData(data: JsonObject?) = prefs().edit().putString("walletSettingData", data?.toString()).apply()

    fun setEnableStampPoint(enable: Boolean) = prefs().edit().putBoolean("isEnableStampPoint", enable).apply()

    fun setVipMemberDisplaySettingsJson(json: String) = prefs().edit().putString("vipMemberDisplaySettings", json).apply()

    fun setInfoSecurityEnable(enable: Boolean) = prefs().edit().putBoolean("isInfoSecurityEnable", enable).apply()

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

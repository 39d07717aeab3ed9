package com.torlanix.base.config

import android.content.Context
import com.torlanix.TorlaNixApp

private fun debugPrefs(context: Context) = context.getSharedPreferences("com.torlanix.debug", Context.MODE_PRIVATE)

/** The shop's CMS switches; the debug menu turns pay+buy on for the demo shop. */
class CmsConfig private constructor() {
    fun setPayBuyEnabled(enabled: Boolean) = debugPrefs(TorlaNixApp.getAppContext()).edit().putBoolean("payBuy", enabled).apply()

    /** "Mark all read" in the notification centre is a CMS feature: on where the shop's CMS is. */
    fun isMarkAllReadEnabled(): Boolean = NyConfigV2.isCmsEnabled()

    companion object {
        private val instance = CmsConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Whether the new coupon centre shows (debug menu). */
class CouponCenterSwitch(private val context: Context) {
    fun setEnabled(enabled: Boolean) = debugPrefs(context).edit().putBoolean("couponCenter", enabled).apply()

    /** On when the debug menu turned it on, else as the shop's app config says. */
    fun isEnabled(): Boolean = debugPrefs(context).getBoolean("couponCenter", NyConfigV2.isCouponCenterEnabled())
}

/** The Design Cloud test switch and the DC host (AWS, GCP or KERNEL_DEFAULT) the debug menu picks. */
class QuasaTraDebugPrefs(private val context: Context) {
    fun setEnabled(enabled: Boolean) = debugPrefs(context).edit().putBoolean("dcTest", enabled).apply()

    fun getHost(): String = debugPrefs(context).getString("dcHost", null) ?: "KERNEL_DEFAULT"

    fun setHost(host: String) = debugPrefs(context).edit().putString("dcHost", host).apply()
}

/** The cart's web view settings for testing: on or off, a page of one's own and the domain of its cookies. */
class ShoppingCartWebViewPrefs(private val context: Context) {
    fun setWebViewEnabled(enabled: Boolean) = debugPrefs(context).edit().putBoolean("cartWebView", enabled).apply()

    fun getCustomUrl(): String = debugPrefs(context).getString("cartUrl", "").orEmpty()

    fun setCustomUrl(url: String) = debugPrefs(context).edit().putString("cartUrl", url).apply()

    fun getCookieDomain(): String = debugPrefs(context).getString("cartCookieDomain", "").orEmpty()

    fun setCookieDomain(domain: String) = debugPrefs(context).edit().putString("cartCookieDomain", domain).apply()

    fun reset() = debugPrefs(context).edit().remove("cartWebView").remove("cartUrl").remove("cartCookieDomain").apply()

    /** Whether the checkout page reports its purchases itself (JSI tracking) instead of the app. */
    fun isJsiTrackingEnabled(): Boolean = NyConfigV2.isShoppingCartJsiTrackingEnabled()

    /** The last purchase that the checkout page reported. */
    fun getLastTransactionId(): String? = debugPrefs(context).getString("cartLastTransactionId", null)

    fun setLastTransactionId(transactionId: String) = debugPrefs(context).edit().putString("cartLastTransactionId", transactionId).apply()
}

package com.torlanix.quasatra

import android.app.Activity
import com.google.gson.JsonObject
import com.quasatra.app.morpheus.QuasaTraApp
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.data.bffmodel.welcomepage.DCForceWebViewList
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The shop's Design Cloud app as the welcome page set it up: the engine and its init info. Without a DC home page
 * on the server there is neither, and the home page shows in native mode.
 */
object QuasaTraAppProvider {
    private var app: QuasaTraApp? = null
    private var initInfo: DcInitInfo? = null
    private var hadDcHomePage = false
    private var reinitRequired = false

    /** Takes what the welcome page set up; [hasDcHomePage] is what the app config said. */
    fun setup(app: QuasaTraApp?, initInfo: DcInitInfo?, hasDcHomePage: Boolean) {
        this.app = app
        this.initInfo = initInfo
        hadDcHomePage = hasDcHomePage
        reinitRequired = false
    }

    fun getInitInfo(): DcInitInfo? = initInfo

    fun getApp(): QuasaTraApp? = app

    /** Drops the DC app (debug menu's DC switch off); the next home page is native until the welcome page runs. */
    fun clear() = setup(null, null, false)

    fun getQuasaTraApp(): QuasaTraApp = checkNotNull(app) { "no Design Cloud app for this shop" }

    /** The app-side actions of the DC app. */
    val platformEventCenter: PlatformEventCenter get() = PlatformEventCenter(getQuasaTraApp())

    /** True once the server's DC home page came or went since the set-up: the welcome page must run again. */
    fun isReinitRequired(): Boolean = reinitRequired

    internal fun onDcHomePageChecked(hasDcHomePage: Boolean) {
        if (hasDcHomePage != hadDcHomePage) reinitRequired = true
    }

    /** Whether the app config names a DC home page. */
    fun hasDcHomePage(config: JsonObject): Boolean =
        config.get("DcHomePagePath")?.takeIf { !it.isJsonNull }?.asString.isNullOrBlank().not()
}

object QuasaTraInitializer {
    /** Takes the DC app [app] again with what [config] (the app config) says of the DC home page. */
    fun initialize(app: QuasaTraApp?, config: JsonObject) =
        QuasaTraAppProvider.setup(app, QuasaTraAppProvider.getInitInfo(), QuasaTraAppProvider.hasDcHomePage(config))

    /** Asks the server again whether the shop has a DC home page; a change makes the next resume start over. */
    fun refresh(activity: Activity) {
        ApiClients.shop().getAppConfig(NyConfigV2.getShopId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(config: JsonObject) {
                    QuasaTraAppProvider.onDcHomePageChecked(QuasaTraAppProvider.hasDcHomePage(config))
                }
            })
    }
}

object QuasaTraUtils {
    /** A DC page opens in a web view when the shop forces it for this app version or this page. */
    fun shouldOpenWebView(app: QuasaTraApp, appVersion: String, path: String, list: DCForceWebViewList): Boolean =
        appVersion in list.appVersions || path in list.paths
}

package com.torlanix.quasatra

import com.quasatra.app.morpheus.DCInitInfo
import com.quasatra.app.morpheus.QuasaTraApp
import com.torlanix.data.bffmodel.welcomepage.DCForceWebViewList

/**
 * The shop's Design Cloud app as the launcher set it up (QuasaTraInitializer.initialize): the engine and its
 * pre-init info. Without a DC home page on the server the home page shows in native mode.
 */
object QuasaTraAppProvider {
    private var app: QuasaTraApp? = null
    private var initInfo: DCInitInfo? = null
    private var reinitRequired = false

    /** Takes a newly set-up app and its pre-init info; the one before is stopped. */
    internal fun setup(app: QuasaTraApp, initInfo: DCInitInfo?) {
        this.app?.takeIf { it !== app }?.destroy()
        this.app = app
        this.initInfo = initInfo
        reinitRequired = false
    }

    fun getInitInfo(): DCInitInfo? = initInfo

    fun getApp(): QuasaTraApp? = app

    /** Stops and drops the DC app (the debug menu's DC switch off). */
    fun clear() {
        app?.destroy()
        app = null
        initInfo = null
    }

    fun getQuasaTraApp(): QuasaTraApp = checkNotNull(app) { "no Design Cloud app for this shop" }

    /** True once the server's DC home page came, went or moved since the set-up: the launcher must run again. */
    fun isReinitRequired(): Boolean = reinitRequired

    internal fun onPreInitInfoChecked(info: DCInitInfo?) {
        val before = initInfo
        if (info?.isAvailable != before?.isAvailable || info?.homePageMeta != before?.homePageMeta) reinitRequired = true
    }
}

object QuasaTraUtils {
    /** A DC page opens in a web view when the shop forces it for this app version or this page. */
    fun shouldOpenWebView(app: QuasaTraApp, appVersion: String, path: String, list: DCForceWebViewList): Boolean =
        appVersion in list.appVersions || path in list.paths
}

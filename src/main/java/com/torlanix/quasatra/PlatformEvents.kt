package com.torlanix.quasatra

import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import kotlinx.coroutines.launch

/** The shop's DC home page from the app config: its path, or none. */
class HomePageMeta(val homePagePath: String?) {
    val existHomePage: Boolean get() = !homePagePath.isNullOrBlank()
}

/** What the app config says of the shop's DC app. */
class DcInitInfo(val isAvailable: Boolean, val homePageMeta: HomePageMeta?)

/** An app-side action that DC pages trigger by publishing [eventName] on the "platform" channel. */
open class PlatformAction(val eventName: String, val run: (Map<String, Any?>) -> Unit)

/** Opens the wallet when a DC page asks for it (SHOW_WALLET, payload as sent). */
class ShowWalletAction(run: (Map<String, Any?>) -> Unit) : PlatformAction("SHOW_WALLET", run)

/** Runs the registered app-side actions when the DC app publishes their events. */
class PlatformEventCenter(private val app: QuasaTraApp) {
    fun registerAction(action: PlatformAction) {
        appScope.launch {
            app.appGlobal.eventEmitter.subscribeWithChannel("platform", SubscribeOption(listOf(action.eventName), from = "app")) {
                action.run(it.payload)
            }
        }
    }
}

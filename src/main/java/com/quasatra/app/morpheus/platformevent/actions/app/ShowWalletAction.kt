package com.quasatra.app.morpheus.platformevent.actions.app

import com.quasatra.app.morpheus.platformevent.PlatformAction

/** Opens the wallet when a DC page asks for it (SHOW_WALLET); [onShow] gets the event's payload. */
class ShowWalletAction(private val onShow: (Map<String, Any?>) -> Unit) : PlatformAction("SHOW_WALLET") {
    override fun run(payload: Map<String, Any?>) = onShow(payload)
}

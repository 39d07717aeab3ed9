package com.torlanix.thirdpartysdk

import android.content.Context
import android.util.Log
import com.torlanix.base.config.NyConfigV2
import zendesk.android.Zendesk

/** The Zendesk messaging of the floating toolbox's help button, set up with the shop's channel when it is on. */
object ZendeskService {
    private var initialized = false

    fun initialize(context: Context) {
        val channelKey = NyConfigV2.zendeskChannelKey()?.takeIf { it.isNotEmpty() } ?: return
        Zendesk.initialize(context, channelKey, { initialized = true }, { Log.w("ZendeskService", "Zendesk setup failed", it) })
    }

    fun isInitialized(): Boolean = initialized
}

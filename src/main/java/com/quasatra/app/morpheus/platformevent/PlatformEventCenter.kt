package com.quasatra.app.morpheus.platformevent

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/** An app-side action that DC pages trigger by publishing [eventName] on the [PlatformEventCenter.CHANNEL] channel. */
abstract class PlatformAction(val eventName: String) {
    abstract fun run(payload: Map<String, Any?>)
}

/**
 * Runs the app-side actions when the DC app publishes their events; one action per event, the
 * last registered (the screen on top) wins.
 */
class PlatformEventCenter(private val appGlobal: AppGlobal, private val scope: CoroutineScope) {
    private val actions = ConcurrentHashMap<String, PlatformAction>()
    private var subscribed = false

    @Synchronized
    fun registerAction(action: PlatformAction) {
        actions[action.eventName] = action
        if (subscribed) return
        subscribed = true
        scope.launch {
            appGlobal.eventEmitter.subscribeWithChannel(CHANNEL, SubscribeOption(from = "platform")) { event ->
                actions[event.type]?.run(event.payload)
            }
        }
    }

    companion object {
        const val CHANNEL = "platform"
    }
}

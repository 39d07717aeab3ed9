package com.quasatra.app.morpheus.platformevent

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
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
    private var subscription: Job? = null

    /** One stored instance, so [destroy] unsubscribes it. */
    private val listener: suspend (EventPayload) -> Unit = { event -> actions[event.type]?.run(event.payload) }

    @Synchronized
    fun registerAction(action: PlatformAction) {
        actions[action.eventName] = action
        if (subscription != null) return
        subscription = scope.launch {
            appGlobal.eventEmitter.subscribeWithChannel(CHANNEL, SubscribeOption(from = "platform"), listener)
        }
    }

    /** Drops [action] as its screen goes, unless a later one has taken its event. */
    fun unregisterAction(action: PlatformAction) {
        actions.remove(action.eventName, action)
    }

    /** The actions registered so far (the last one of each event). */
    fun registeredActions(): List<PlatformAction> = actions.values.toList()

    /**
     * Stops listening and drops the actions (their screens), as the app is destroyed; a later
     * [registerAction] listens again.
     */
    @Synchronized
    fun destroy() {
        appGlobal.eventEmitter.unsubscribeWithChannel(CHANNEL, listener)
        subscription?.cancel()
        subscription = null
        actions.clear()
    }

    companion object {
        const val CHANNEL = "platform"
    }
}

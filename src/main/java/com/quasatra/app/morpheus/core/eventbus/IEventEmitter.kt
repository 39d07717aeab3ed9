package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.model.EventPayload

/**
 * Publish/subscribe by channel name. A subscriber gives the event types it wants in a
 * SubscribeOption and is called for each matching event published on its channel.
 */
abstract class IEventEmitter {
    abstract suspend fun publish(channelName: String, event: EventPayload)

    /**
     * Suspends while the subscription lasts: cancel the calling coroutine (and unsubscribe) to end
     * it.
     */
    abstract suspend fun subscribeWithChannel(
        channelName: String,
        option: SubscribeOption,
        listener: suspend (event: EventPayload) -> Unit,
    )

    /**
     * Removes the listener that was subscribed on the channel; it must be the same instance.
     */
    abstract fun unsubscribeWithChannel(channelName: String, listener: suspend (event: EventPayload) -> Unit)

    abstract suspend fun subscribeAll(callback: (event: EventPayload) -> Unit)

    abstract fun showChannelInfo()
}

package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption

/**
 * Uses the same eventListener as ChannelEventSubscriber, so system and channel events reach one
 * handler.
 */
internal class SystemEventSubscriber(
    private val eventEmitter: IEventEmitter,
    private val machine: AppStateMachine
) {
    suspend fun subscribe() {
        // Listens on the shared system channel, tagged with this machine's channel
        eventEmitter.subscribeWithChannel(
            "system",
            SubscribeOption(from = machine.channelName),
            machine.eventListener
        )
    }
}

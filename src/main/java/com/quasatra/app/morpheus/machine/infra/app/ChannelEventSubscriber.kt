/*
 * Subscribes the machine's event listener to the channel named by the machine's channelName,
 * passing that same name as the subscription's from option.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption

internal class ChannelEventSubscriber(
    private val eventEmitter: IEventEmitter,
    private val machine: AppStateMachine
) {
    suspend fun subscribe() {
        eventEmitter.subscribeWithChannel(
            machine.channelName,
            SubscribeOption(from = machine.channelName),
            machine.eventListener
        )
    }
}

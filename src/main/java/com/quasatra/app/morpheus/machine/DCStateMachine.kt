package com.quasatra.app.morpheus.machine

import com.freeletics.flowredux.dsl.FlowReduxStateMachine
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * A FlowRedux state machine that also listens on the event bus: bus events arrive as
 * [EventPayload]s on [channelName] and are turned into the machine's own actions.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class DCStateMachine<S : Any, A : Any>(initialState: S) : FlowReduxStateMachine<S, A>(initialState) {

    /** The bus channel this machine listens on. */
    abstract val channelName: String

    /**
     * Registers the machine's listener on [eventEmitter]. The registration is done when this
     * returns, so an event published right after it reaches the machine.
     */
    abstract fun setupEventSubscriber(eventEmitter: IEventEmitter)

    /** Removes the listener that setupEventSubscriber registered. */
    abstract fun clearEventSubscriber()

    /** Maps a bus event to the machine's action and dispatches it; unknown events are dropped. */
    abstract suspend fun dispatchEvent(event: EventPayload)

    abstract suspend fun dispatchEvent(event: A)
}

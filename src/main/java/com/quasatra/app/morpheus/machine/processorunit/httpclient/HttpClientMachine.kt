/*
 * Wraps an HttpClientStateMachine in the DCMachine base and starts it in
 * HttpClientState.Initializing. Instances come only from the suspend create factory, whose scope
 * defaults to appScope. On destroy, base teardown runs first, then the state machine drops its
 * event subscription.
 */
package com.quasatra.app.morpheus.machine.processorunit.httpclient

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.model.HttpClientEvent

import kotlinx.coroutines.CoroutineScope

class HttpClientMachine private constructor(
    context: HttpClientMachineContext,
    scope: CoroutineScope
) : DCMachine<HttpClientState, HttpClientEvent, HttpClientMachineContext>(context, scope) {

    override val initializingState: HttpClientState
        get() = HttpClientState.Initializing

    override val stateMachine = HttpClientStateMachine(context, initializingState)

    companion object {
        suspend fun create(
            context: HttpClientMachineContext,
            scope: CoroutineScope = appScope
        ): HttpClientMachine {
            // The constructor is private, so this lambda passed to the inherited create is the
            // only way to build an instance.
            return create { HttpClientMachine(context, scope) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stateMachine.clearEventSubscriber()
    }
}

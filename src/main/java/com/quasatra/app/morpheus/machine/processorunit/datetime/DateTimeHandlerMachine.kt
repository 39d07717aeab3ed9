/*
 * Wraps DateTimeHandlerStateMachine in a DCMachine that starts in Initializing. The private
 * constructor means instances come only from create, whose scope defaults to the app scope and is
 * also handed to the state machine.
 */
package com.quasatra.app.morpheus.machine.processorunit.datetime

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import kotlinx.coroutines.CoroutineScope

class DateTimeHandlerMachine private constructor(
    context: DateTimeHandlerContext,
    scope: CoroutineScope,
) : DCMachine<DateTimeHandlerState, DateTimeHandlerEvent, DateTimeHandlerContext>(context, scope) {

    override val initializingState: DateTimeHandlerState
        get() = DateTimeHandlerState.Initializing

    override val stateMachine = DateTimeHandlerStateMachine(context, scope, initializingState)

    companion object {
        suspend fun create(context: DateTimeHandlerContext, scope: CoroutineScope = appScope): DateTimeHandlerMachine =
            DCMachine.create { DateTimeHandlerMachine(context, scope) }
    }
}

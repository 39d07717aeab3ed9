/*
 * Wraps a TimerStateMachine in the DCMachine base, sharing the TimerContext and scope with it. The
 * pending timer job is held in that shared context, so this machine's teardown can cancel a delay
 * the state machine started.
 */
package com.quasatra.app.morpheus.machine.processorunit.timer

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.DCStateMachine

import kotlinx.coroutines.CoroutineScope

class TimerMachine private constructor(
    context: TimerContext,
    scope: CoroutineScope
) : DCMachine<TimerState, TimerEvent, TimerContext>(context, scope) {

    /**
     * The initializingState getter below returns a fixed object, so reading it here during
     * construction already yields TimerState.Initializing.
     */
    override val stateMachine: DCStateMachine<TimerState, TimerEvent> =
        TimerStateMachine(context, scope, initializingState)

    companion object {
        suspend fun create(
            context: TimerContext,
            scope: CoroutineScope = appScope
        ): TimerMachine {
            return create { TimerMachine(context, scope) }
        }
    }

    /**
     * Base teardown runs first, then the event subscription is dropped and a pending timer
     * cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        stateMachine.clearEventSubscriber()
        context.timerJob?.cancel()
    }

    override val initializingState: TimerState
        get() = TimerState.Initializing
}

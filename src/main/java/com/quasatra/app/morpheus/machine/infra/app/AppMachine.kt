/*
 * Wraps AppStateMachine as a DCMachine; create returns once the machine leaves Initializing, after
 * its bus listeners are registered. Destroying it also stops every spawned unit, subscriber job
 * and scaffold.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.model.AppEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the app's AppStateMachine; destroying it also destroys what the app spawned.
 */
class AppMachine private constructor(
    context: AppContext,
    scope: CoroutineScope,
) : DCMachine<AppState, AppEvent, AppContext>(context, scope) {

    override val initializingState: AppState
        get() = AppState.Initializing

    /**
     * Starts in initializingState, the state create waits for the machine to leave.
     */
    override val stateMachine = AppStateMachine(context, scope, initializingState)

    override fun onDestroy() {
        super.onDestroy()
        // Children are cleared after stopping, so a second onDestroy finds nothing to stop again.
        context.processorUnitRefs.values.forEach { it.onDestroy() }
        context.processorUnitRefs.clear()
        context.subscriberJobRefs.values.forEach { it.cancel() }
        context.subscriberJobRefs.clear()
        context.scaffoldRef?.onDestroy()
        context.scaffoldRef = null
    }

    companion object {
        suspend fun create(context: AppContext, scope: CoroutineScope = appScope): AppMachine =
            DCMachine.create { AppMachine(context, scope) }
    }
}

/*
 * Wraps the scaffold's ScaffoldStateMachine in a DCMachine that starts in Initializing. Instances
 * come only from create, which uses the app scope unless another is given.
 */
package com.quasatra.app.morpheus.machine.infra.scaffold

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.model.ScaffoldEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the app's ScaffoldStateMachine; destroying it destroys all its items.
 */
class ScaffoldMachine private constructor(
    context: ScaffoldContext,
    scope: CoroutineScope,
) : DCMachine<ScaffoldState, ScaffoldEvent, ScaffoldContext>(context, scope) {

    override val initializingState: ScaffoldState
        get() = ScaffoldState.Initializing

    override val stateMachine = ScaffoldStateMachine(context, scope, initializingState)

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown. allRefs copies the dialog and body maps under their locks,
        // so destroying items here does not walk a map that is changing.
        context.allRefs().forEach { it.onDestroy() }
    }

    companion object {
        suspend fun create(context: ScaffoldContext, scope: CoroutineScope = appScope): ScaffoldMachine =
            DCMachine.create { ScaffoldMachine(context, scope) }
    }
}

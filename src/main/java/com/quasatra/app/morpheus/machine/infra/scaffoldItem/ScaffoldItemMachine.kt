/*
 * Builds the DCMachine for a scaffold item by supplying the Initializing start state, a
 * ScaffoldItemStateMachine and a state flow that is collected from construction onward. On destroy
 * it runs base cleanup first, then destroys the item's content if one is set.
 */
package com.quasatra.app.morpheus.machine.infra.scaffoldItem

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.model.ScaffoldItemEvent
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ScaffoldItemMachine private constructor(context: ScaffoldItemContext, scope: CoroutineScope) :
    DCMachine<ScaffoldItemState, ScaffoldItemEvent, ScaffoldItemContext>(
        context, scope
    ) {

    companion object {
        /**
         * Goes through DCMachine.create, since the constructor is private.
         */
        suspend fun create(
            context: ScaffoldItemContext,
            scope: CoroutineScope = appScope
        ): ScaffoldItemMachine {
            return DCMachine.create {
                ScaffoldItemMachine(
                    context,
                    scope
                )
            }
        }
    }

    override val initializingState: ScaffoldItemState
        get() = ScaffoldItemState.Initializing

    /**
     * Replay and extra capacity are both Int.MAX_VALUE, so every emitted state is replayed to each
     * new collector and emit does not suspend; DROP_OLDEST only applies once that limit is
     * reached.
     */
    @NativeCoroutines
    override val machineState: MutableSharedFlow<ScaffoldItemState> =
        MutableSharedFlow<ScaffoldItemState>(
            Int.MAX_VALUE,
            Int.MAX_VALUE,
            BufferOverflow.DROP_OLDEST
        ).also { flow -> scope.launch { machineStateCollector(flow) } }

    override val stateMachine: DCStateMachine<ScaffoldItemState, ScaffoldItemEvent> =
        ScaffoldItemStateMachine(context, scope, initializingState)

    /**
     * The item's content is destroyed with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        context.contentRef?.onDestroy()
    }

}

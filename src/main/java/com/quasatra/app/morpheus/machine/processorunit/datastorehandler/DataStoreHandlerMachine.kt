/*
 * Wraps DataStoreHandlerStateMachine in a DCMachine that starts in Initializing. Instances come
 * only from create, which runs on the app scope unless another is given.
 */
package com.quasatra.app.morpheus.machine.processorunit.datastorehandler

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import kotlinx.coroutines.CoroutineScope

class DataStoreHandlerMachine private constructor(
    context: DataStoreHandlerContext,
    scope: CoroutineScope,
) : DCMachine<DataStoreHandlerState, DataStoreHandlerEvent, DataStoreHandlerContext>(context, scope) {

    override val initializingState: DataStoreHandlerState
        get() = DataStoreHandlerState.Initializing

    /**
     * Built with the machine's own scope, so both run their coroutines there.
     */
    override val stateMachine = DataStoreHandlerStateMachine(context, scope, initializingState)

    companion object {
        suspend fun create(context: DataStoreHandlerContext, scope: CoroutineScope = appScope): DataStoreHandlerMachine =
            DCMachine.create { DataStoreHandlerMachine(context, scope) }
    }
}

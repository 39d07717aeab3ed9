/*
 * On entering Initializing, adds waiting items for the config store and the data store, then moves
 * to Checking.
 */
package com.quasatra.app.morpheus.machine.infra.component

import com.freeletics.flowredux.dsl.State

internal class InitializingStateHandler(
    private val machine: ComponentStateMachine
) {
    operator fun invoke(state: State<ComponentState.Initializing>) = with(machine) {
        addConfigStoreWaitingItem()
        addDataStoreWaitingItem()

        state.override { ComponentState.Checking }
    }
}

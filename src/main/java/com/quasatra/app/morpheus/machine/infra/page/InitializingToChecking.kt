/*
 * Moves a page machine from Initializing to Checking by overriding the current state, keeping no
 * data from the old one.
 */
package com.quasatra.app.morpheus.machine.infra.page

import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State

@Suppress("ClassName")
internal object InitializingToChecking {

    suspend operator fun invoke(state: State<PageState.Initializing>): ChangedState<out PageState> {
        return state.override {
            PageState.Checking
        }
    }

}

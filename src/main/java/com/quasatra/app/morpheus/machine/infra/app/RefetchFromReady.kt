/*
 * Handles a Refetch event in the Ready state by replacing the state with Fetching. The contents of
 * the event are not read.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.model.AppEvent
import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State

internal class RefetchFromReady {
    suspend operator fun invoke(
        refetch: AppEvent.Refetch,
        state: State<AppState.Ready>
    ): ChangedState<AppState> = state.override {
        AppState.Fetching
    }
}

package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.model.AppEvent
import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State

/**
 * The event's contents are not read; the state stays as it is.
 */
internal class AllResourceReadyFromReady {
    suspend operator fun invoke(
        ready: AppEvent.AllResourceReady,
        state: State<AppState.Ready>
    ): ChangedState<AppState> = state.noChange()
}

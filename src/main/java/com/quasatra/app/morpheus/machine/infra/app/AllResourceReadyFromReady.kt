package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.model.AppEvent
import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State

/**
 * The event's contents are not read; the result comes from state.b() alone.
 */
internal class AllResourceReadyFromReady {
    suspend operator fun invoke(
        ready: AppEvent.AllResourceReady,
        state: State<AppState.Ready>
    ): ChangedState<AppState> = state.b()
}

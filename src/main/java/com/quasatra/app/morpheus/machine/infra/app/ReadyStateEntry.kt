/*
 * Runs on entry to the Ready state. It logs the entry and publishes readiness through the machine,
 * then leaves the state unchanged.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State

internal class ReadyStateEntry(private val machine: AppStateMachine) {
    suspend operator fun invoke(state: State<AppState.Ready>): ChangedState<AppState> {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] App machine state is Ready" }
        machine.publishReady()
        // Entry only has side effects, so the Ready state is kept as it is.
        return state.noChange()
    }
}

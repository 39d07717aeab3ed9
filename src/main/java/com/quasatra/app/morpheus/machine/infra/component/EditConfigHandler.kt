/*
 * Handles EditConfig while the component is in RefreshOnReady. It edits the value at the event's
 * path, spawns processor units, subscribers and child components, publishes readiness, and moves
 * to Ready.
 */
package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.ComponentEvent
import com.freeletics.flowredux.dsl.State

internal class EditConfigHandler(
    private val machine: ComponentStateMachine
) {
    suspend operator fun invoke(event: ComponentEvent.EditConfig, state: State<ComponentState.RefreshOnReady>) = with(machine) {
        DCLogger.log(LogLevel.Debug) { "[KERNEL] ${context.id} when RefreshOnReady component SM on EditConfig = $event" }

        // An event for another component still ends RefreshOnReady by moving to Ready, with no
        // edit or spawning.
        if (context.componentId != event.componentId) {
            return@with state.override { ComponentState.Ready }
        }

        editConfig(event.path, event.value)
        spawnProcessorUnit()
        spawnSubscriber(" action.path = ${event.path}")
        spawnChildComponent()
        publishEditConfigReady()

        state.override { ComponentState.Ready }
    }
}

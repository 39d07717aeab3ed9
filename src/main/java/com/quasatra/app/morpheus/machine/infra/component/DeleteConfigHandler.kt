/*
 * Handles DeleteConfig while the component is Ready. It deletes the config, spawns processor
 * units, subscribers and child components, publishes readiness, and keeps the state unchanged.
 */
package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.model.ComponentEvent
import com.freeletics.flowredux.dsl.State

internal class DeleteConfigHandler(
    private val machine: ComponentStateMachine
) {
    suspend operator fun invoke(event: ComponentEvent.DeleteConfig, state: State<ComponentState.Ready>) = with(machine) {
        // Events for other components return before any config change or spawning.
        if (context.componentId != event.componentId) {
            return@with state.noChange<ComponentState>()
        }

        deleteConfig(event)
        spawnProcessorUnit()
        spawnSubscriber()
        spawnChildComponent()
        publishDeleteConfigReady()

        state.noChange<ComponentState>()
    }
}

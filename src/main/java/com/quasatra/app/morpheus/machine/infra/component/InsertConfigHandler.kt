/*
 * Handles InsertConfig while the component is Ready. It inserts the config, spawns processor
 * units, subscribers and child components, publishes readiness, and keeps the state unchanged.
 */
package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.model.ComponentEvent
import com.freeletics.flowredux.dsl.State

internal class InsertConfigHandler(
    private val machine: ComponentStateMachine
) {
    suspend operator fun invoke(event: ComponentEvent.InsertConfig, state: State<ComponentState.Ready>) = with(machine) {
        // Events for other components return before any config change or spawning.
        if (context.componentId != event.componentId) {
            return@with state.noChange<ComponentState>()
        }

        insertConfig(event)
        spawnProcessorUnit()
        spawnSubscriber()
        spawnChildComponent()
        publishInsertConfigReady()

        state.noChange<ComponentState>()
    }
}

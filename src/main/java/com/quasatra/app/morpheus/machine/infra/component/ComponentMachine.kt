package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.model.ComponentEvent
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class ComponentMachine private constructor(
    context: ComponentContext,
    scope: CoroutineScope
) : DCMachine<ComponentState, ComponentEvent, ComponentContext>(context, scope) {

    /**
     * Replays the latest state to new collectors; with one extra slot and DROP_OLDEST, emitting
     * never suspends and older unread states are dropped. Initializing is in it from the start: emitted
     * from a coroutine of its own, it could come after the machine's later states and replace Ready.
     */
    @NativeCoroutines
    override val machineState =
        MutableSharedFlow<ComponentState>(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
            .also { it.tryEmit(ComponentState.Initializing) }

    override val initializingState: ComponentState = ComponentState.Initializing

    override val stateMachine: DCStateMachine<ComponentState, ComponentEvent> =
        ComponentStateMachine(context, initializingState)

    override fun onDestroy() {
        super.onDestroy()

        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ComponentStateMachine (${context.id}) onDestroy" }

        // An exception in any step skips all later steps and is only logged, never rethrown.
        try {
            stateMachine.clearEventSubscriber()

            context.processorUnitRefs.entries.forEach { it.value.onDestroy() }
            context.processorUnitRefs.clear()

            context.subscriberJobs.entries.forEach { it.value.cancel() }
            context.subscriberJobs.clear()

            // Child components are destroyed, but their map is left as is.
            context.childComponentRefs.entries.forEach { it.value.onDestroy() }
        } catch (e: Exception) {
            DCLogger.log(LogLevel.Error) { "[KERNEL] PageStateMachine (${context.id}) onDestroy error $e" }
        }
    }

    companion object {
        /**
         * The constructor is private, so instances are made only through this factory.
         */
        suspend fun create(
            context: ComponentContext,
            scope: CoroutineScope = appScope
        ) =
            DCMachine.create { ComponentMachine(context, scope) }
    }
}

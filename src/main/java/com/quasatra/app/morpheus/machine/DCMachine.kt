package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Runs one [stateMachine] in [scope] and mirrors its states into [machineState]. Machines are
 * built only through [create], which returns once the machine has left its initializing state.
 */
abstract class DCMachine<S : Any, A : Any, C : ContextBase>(
    val context: C,
    protected val scope: CoroutineScope,
) {
    abstract val initializingState: S

    abstract val stateMachine: DCStateMachine<S, A>

    /**
     * The machine's states, the latest one replayed to new collectors. Subclasses may give another
     * buffer; create starts the collection into whichever flow this is.
     */
    open val machineState: MutableSharedFlow<S> =
        MutableSharedFlow(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Completed by create once the subclass is fully built. */
    private val constructed = CompletableDeferred<Unit>()

    /** Completed when the first state other than the initializing one arrives. */
    private val started = CompletableDeferred<Unit>()

    private val collecting = AtomicBoolean(false)

    /** The coroutine collecting the states; cancelled by onDestroy. */
    @Volatile
    private var collectorJob: Job? = null

    /**
     * Collects the state machine's states into [flow]. FlowRedux allows one collector only, so a
     * second call returns at once. The collection waits until the machine is fully built. When the
     * state machine fails, the failure is logged and handed to a create still waiting.
     */
    protected suspend fun machineStateCollector(flow: MutableSharedFlow<S>) {
        if (!collecting.compareAndSet(false, true)) return
        collectorJob = currentCoroutineContext().job
        try {
            constructed.await()
            stateMachine.state.collect { state ->
                flow.emit(state)
                if (state != initializingState) started.complete(Unit)
            }
        } catch (e: CancellationException) {
            started.completeExceptionally(e)
            throw e
        } catch (e: Exception) {
            DCLogger.log(LogLevel.Error) { "[KERNEL] ${context.id} state machine failed: $e" }
            started.completeExceptionally(e)
        }
    }

    /**
     * Stops the machine: its bus listener is removed and its state collection cancelled.
     */
    open fun onDestroy() {
        stateMachine.clearEventSubscriber()
        collectorJob?.cancel()
    }

    /**
     * Called when the machine becomes the visible one again, e.g. when the page above it is
     * closed.
     */
    open fun onReenter() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ${context.id} onReenter" }
    }

    companion object {
        /**
         * Builds a machine with [factory] and starts it; returns once it has left its
         * initializing state, so its bus listener is registered. Throws when the machine fails
         * before that.
         */
        suspend fun <S : Any, A : Any, C : ContextBase, M : DCMachine<S, A, C>> create(factory: () -> M): M {
            val machine = factory()
            machine.constructed.complete(Unit)
            machine.scope.launch { machine.machineStateCollector(machine.machineState) }
            machine.started.await()
            return machine
        }
    }
}

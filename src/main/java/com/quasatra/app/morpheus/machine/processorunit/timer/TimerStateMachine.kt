/*
 * Turns bus events into delay-timer actions. On entering Initializing, the machine subscribes to
 * its channel for the one or two bound event names, then moves to Ready. Each received payload is
 * mapped through eventMap to a TimerEvent and dispatched into the spec. In Ready, that event
 * starts or cancels the single delay job kept in TimerContext. clearEventSubscriber has to be
 * called to unsubscribe and stop the subscribe coroutine.
 */
package com.quasatra.app.morpheus.machine.processorunit.timer

import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.freeletics.flowredux.dsl.ExecutionPolicy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

class TimerStateMachine(
    internal val context: TimerContext,
    private val scope: CoroutineScope,
    initialState: TimerState
) : DCStateMachine<TimerState, TimerEvent>(initialState) {
    /**
     * Holds the coroutine that runs subscribeWithChannel; it stays null when no event is bound,
     * and cancelling it is then a no-op.
     */
    private var eventSubscriberJob: Job? = null

    // Maps bound event names to timer event type names
    private val eventMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Each incoming event gets its own coroutine in scope, so the emitter never waits on the
     * state machine. One stored suspend instance, so unsubscribe finds it.
     */
    internal val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { eventPayload ->
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] TimerStateMachine (${context.id}) eventListener event = $eventPayload"
        }
        scope.launch {
            dispatchEvent(eventPayload)
        }
    }::invoke

    init {
        spec {
            inState<TimerState.Initializing> {
                onEnter {
                    // Subscribes once on entry, then moves straight to Ready, which holds the only
                    // handlers for timer events.
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    it.override { TimerState.Ready }
                }
            }

            inState<TimerState.Ready> {
                // With CANCEL_PREVIOUS, a newer SetDelayTimer cancels a still-running handler for
                // the previous one; the timer itself runs in its own job and is replaced inside
                // setDelayTimer.
                on<TimerEvent.SetDelayTimer>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    setDelayTimer(action.data)
                    // The timer lives in the context rather than in the state, so the state stays
                    // Ready.
                    state.noChange()
                }
                on<TimerEvent.ClearDelayTimer>(ExecutionPolicy.CANCEL_PREVIOUS) { _, state ->
                    clearDelayTimer()
                    state.noChange()
                }
            }
        }
    }

    override val channelName: String
        get() = context.channelName

    internal fun clearDelayTimer() {
        // With no pending timer this does nothing; setting the field to null drops the reference
        // to a cancelled job.
        context.timerJob?.cancel()
        context.timerJob = null
    }

    internal fun setDelayTimer(data: TimerData) {
        // A newer timer replaces a pending one, so clearDelayTimer always reaches the one left.
        context.timerJob?.cancel()
        // Passing SupervisorJob() makes the new job a child of that fresh job rather than of
        // scope's Job, so cancelling scope does not stop the timer; this is why
        // TimerMachine.onDestroy cancels timerJob directly.
        context.timerJob = scope.launch(SupervisorJob()) {
            runDelayTimer(data, this@TimerStateMachine)
        }
    }

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        val supportedEvents: MutableList<String> = mutableListOf()
        // With neither name bound, nothing subscribes and eventSubscriberJob stays null.
        if (context.bindDelayTimerEvent != null || context.bindClearDelayTimerEvent != null) {
            context.bindDelayTimerEvent?.let {
                // If both bind names are the same, the second put overwrites this entry, so that
                // name means CLEAR. The name is then also listed twice in supportedEvents.
                eventMap[it] = TimerEventType.SET_DELAY_TIMER.name
                supportedEvents.add(it)
            }
            context.bindClearDelayTimerEvent?.let {
                eventMap[it] = TimerEventType.CLEAR_DELAY_TIMER.name
                supportedEvents.add(it)
            }
            // UNDISPATCHED runs the coroutine at once in the caller up to its first suspension, so
            // subscribeWithChannel starts before onEnter goes on to move the state to Ready.
            eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                eventEmitter.subscribeWithChannel(
                    channelName = channelName,
                    option = SubscribeOption(
                        targetEvents = supportedEvents,
                        from = channelName
                    ),
                    listener = eventListener
                )
            }
        }
    }

    override fun clearEventSubscriber() {
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
    }

    override suspend fun dispatchEvent(eventPayload: EventPayload) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] TimerStateMachine (${context.id}) dispatchEvent EventPayload = $eventPayload"
        }

        // Types missing from eventMap are dropped. SET events are also dropped when delayTime is
        // not a number (a plain or a JSON one).
        val timerEvent = when (TimerEventType.from(eventMap[eventPayload.type])) {
            TimerEventType.SET_DELAY_TIMER -> {
                (eventPayload.payload["delayTime"].toJsonElement() as? JsonPrimitive)?.doubleOrNull?.let {
                    TimerEvent.SetDelayTimer(TimerData(it))
                }
            }

            TimerEventType.CLEAR_DELAY_TIMER -> TimerEvent.ClearDelayTimer

            else -> null
        }

        // Hands the mapped event to the overload below, which logs it and dispatches it into the
        // spec.
        timerEvent?.let { dispatchEvent(it) }
    }

    override suspend fun dispatchEvent(event: TimerEvent) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] TimerStateMachine (${context.id}) dispatchEvent $event"
        }
        dispatch(event)
    }
}

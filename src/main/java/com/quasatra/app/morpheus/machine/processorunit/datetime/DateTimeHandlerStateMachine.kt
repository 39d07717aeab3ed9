/*
 * Reads the current time in epoch milliseconds whenever a configured external event arrives,
 * stores it in the app data store and publishes it. Entering Initializing subscribes to the app
 * event emitter and moves straight to Ready. Incoming payloads reach eventListener, which launches
 * dispatchEvent(EventPayload) on the scope; there the payload's type is mapped through eventMap to
 * a handler event and dispatched into the machine. A subscription exists only when
 * bindGetUnixTimeStampEvent is set, and clearEventSubscriber removes it using the same listener
 * reference.
 */
package com.quasatra.app.morpheus.machine.processorunit.datetime

import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.machine.infra.publishRunAfterToSystemChannel
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.EventPayload
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

class DateTimeHandlerStateMachine(
    private val context: DateTimeHandlerContext,
    private val scope: CoroutineScope,
    initialState: DateTimeHandlerState
) : DCStateMachine<DateTimeHandlerState, DateTimeHandlerEvent>(initialState) {

    /**
     * Kept as one stored function reference so unsubscribeWithChannel receives the same object
     * that subscribeWithChannel was given; launching on scope lets the listener return without
     * waiting for dispatch.
     */
    private val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event: EventPayload ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] DateTimeHandlerStateMachine (${context.id}) eventListener event = $event" }
        scope.launch {
            this@DateTimeHandlerStateMachine.dispatchEvent(event)
        }
    }::invoke
    private var eventSubscriberJob: Job? = null
    // Maps bound event names to the handler's event types
    private val eventMap = mutableMapOf<String, String>()

    init {

        spec {
            inState<DateTimeHandlerState.Initializing> {
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    state.override {
                        DateTimeHandlerState.Ready
                    }
                }
            }

            inState<DateTimeHandlerState.Ready> {
                // CANCEL_PREVIOUS means a new request arriving while an earlier one is still
                // running cancels the earlier one. Steps run as store, channel publish, then
                // system publish, and the state stays Ready.
                on<DateTimeHandlerEvent.GetUnixTimestamp>(ExecutionPolicy.CANCEL_PREVIOUS) { _, state ->
                    val unixTimestamp = getUnixTimeStamp()
                    saveUnixTimeToDataStore(unixTimestamp)
                    publishUnixTimeStampToTargetChannel(unixTimestamp)
                    publishGetUnixTimeStampToSystemChannel(unixTimestamp)
                    state.noChange()
                }
            }
        }
    }

    override val channelName: String
        get() = context.channelName

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        val bindEvent = mutableListOf<String>()
        // Without a bind event the method returns before launching, so eventMap stays empty,
        // nothing is subscribed and eventSubscriberJob stays null, making the later cancel a
        // no-op.
        if (context.bindGetUnixTimeStampEvent != null) {
            this@DateTimeHandlerStateMachine.eventMap[context.bindGetUnixTimeStampEvent] = "GET_UNIX_TIMESTAMP"
            bindEvent.add(context.bindGetUnixTimeStampEvent)
        } else {
            return
        }


        // UNDISPATCHED runs the subscribe call at once in the caller's thread until it first
        // suspends, instead of waiting for the scope's dispatcher.
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            eventEmitter.subscribeWithChannel(channelName, SubscribeOption(bindEvent, channelName), eventListener)
        }
    }

    override fun clearEventSubscriber() {
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] DateTimeHandlerStateMachine (${context.id}) dispatchEvent EventPayload = $event" }
        // With a bind event named "tap", a payload of type "tap" maps to "GET_UNIX_TIMESTAMP" and
        // becomes a GetUnixTimestamp event; any other type falls to else and is ignored.
        val dispatchEvent = when (DateTimeHandlerEventType.from(eventMap[event.type])) {
            DateTimeHandlerEventType.GET_UNIX_TIMESTAMP -> {
                DateTimeHandlerEvent.GetUnixTimestamp(encodeToJsonObject(event.payload))
            }
            else -> null
        }
        if (dispatchEvent != null) {
            dispatchEvent(dispatchEvent)
        }
    }

    override suspend fun dispatchEvent(event: DateTimeHandlerEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] DateTimeHandlerStateMachine (${context.id}) dispatchEvent $event" }
        this@DateTimeHandlerStateMachine.dispatch(event)
    }

    /**
     * Non-object results such as a list or null, and any encoding failure, all become an empty
     * JsonObject, so the event always carries an object.
     */
    private fun encodeToJsonObject(value: Any?): JsonObject {
        return runCatching {
            val element = json.encodeToJsonElement(
                json.serializersModule.serializer<Any>().nullable,
                value
            )
            element as? JsonObject ?: JsonObject(emptyMap())
        }.getOrElse {
            JsonObject(emptyMap())
        }
    }

    internal fun getUnixTimeStamp(): Long {
        // Milliseconds since the epoch, not seconds.
        return Clock.System.now().toEpochMilliseconds()
    }

    internal suspend fun publishGetUnixTimeStampToSystemChannel(unixTimestamp: Long) {
        // Falls back to "GET_UNIX_TIMESTAMP_AFTER" when no after-event is configured, the same
        // name the channel publish uses.
        publishRunAfterToSystemChannel(context, context.bindGetUnixTimeStampAfterEvent ?: "GET_UNIX_TIMESTAMP_AFTER", context.channelName)
    }

    internal suspend fun publishUnixTimeStampToTargetChannel(unixTimestamp: Long) {
        if (context.channelName.isNotEmpty()) {
            // The value travels under the "data" key; an empty channel name skips publishing.
            context.appGlobal.eventEmitter.publish(context.channelName, EventPayload(context.bindGetUnixTimeStampAfterEvent ?: "GET_UNIX_TIMESTAMP_AFTER", payload = mapOf("data" to unixTimestamp)))
        }
    }

    internal fun saveUnixTimeToDataStore(unixTimestamp: Long) {
        val targetPath = context.targetPath
        // A null or empty path skips the write, leaving the data store untouched.
        if (!targetPath.isNullOrEmpty()) {
            context.appGlobal.innerDataStore.setData(targetPath, unixTimestamp)
        }
    }
}

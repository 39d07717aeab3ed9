/*
 * Routes configured event names to a shared "dataStore" channel and reports back when each
 * operation is done. On entering Initializing, setupEventSubscriber fills eventMap with each bound
 * event name and its operation type, subscribes to this machine's channel, and moves to Ready.
 * Each incoming payload becomes a typed DataStoreHandlerEvent through eventMap. It is republished
 * to "dataStore" with the operation as its type, and then an *_AFTER event goes out on this
 * machine's own channel. eventMap must be filled before any payload arrives, and the same
 * eventListener instance is used both to subscribe and to unsubscribe.
 */
package com.quasatra.app.morpheus.machine.processorunit.datastorehandler

import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

class DataStoreHandlerStateMachine(
    private val context: DataStoreHandlerContext,
    private val scope: CoroutineScope,
    initialState: DataStoreHandlerState,
) : DCStateMachine<DataStoreHandlerState, DataStoreHandlerEvent>(initialState) {


    /**
     * If bindSetDataEvent is null, this returns before mapping or subscribing anything, so none of
     * the other bound events are handled either. If two bindings share a name, the later operation
     * overwrites the earlier map entry, but the name is added to the target list twice.
     */
    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        val eventNameList = mutableListOf<String>()
        val bindSetDataEvent = context.bindSetDataEvent
        if (bindSetDataEvent != null) {
            eventMap[bindSetDataEvent] = "SET_DATA"
            eventNameList.add(bindSetDataEvent)
        } else return
        val bindDeleteDataEvent = context.bindDeleteDataEvent
        if (bindDeleteDataEvent != null) {
            eventMap[bindDeleteDataEvent] = "DELETE_DATA"
            eventNameList.add(bindDeleteDataEvent)
        }
        val bindEmptyDataEvent = context.bindEmptyDataEvent
        if (bindEmptyDataEvent != null) {
            eventMap[bindEmptyDataEvent] = "EMPTY_DATA"
            eventNameList.add(bindEmptyDataEvent)
        }
        val bindInsertArrayDataEvent = context.bindInsertArrayDataEvent
        if (bindInsertArrayDataEvent != null) {
            eventMap[bindInsertArrayDataEvent] = "INSERT_ARRAY_DATA"
            eventNameList.add(bindInsertArrayDataEvent)
        }
        val bindPushArrayDataEvent = context.bindPushArrayDataEvent
        if (bindPushArrayDataEvent != null) {
            eventMap[bindPushArrayDataEvent] = "PUSH_ARRAY_DATA"
            eventNameList.add(bindPushArrayDataEvent)
        }

        // Subscriber id and channel are the same name, so clearEventSubscriber can unsubscribe
        // with channelName alone.
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Starting undispatched runs this call at once in the caller, up to its first
            // suspension point, before onEnter overrides the state to Ready.
            eventEmitter.subscribeWithChannel(
                channelName = channelName,
                option = SubscribeOption(
                    targetEvents = eventNameList,
                    from = channelName
                ),
                listener = eventListener
            )
        }
    }

    override suspend fun dispatchEvent(event: EventPayload) {

        DCLogger.log(LogLevel.Info) { "[KERNEL] DataStoreHandlerStateMachine (${context.id}) dispatchEvent EventPayload = $event" }

        // 根据事件类型获得对应的 DataStoreHandlerEvent
        val data = event.payload.toJsonElement()
        // The event type is looked up in eventMap. For example, if bindDeleteDataEvent is
        // "removeItem", a payload of type "removeItem" yields "DELETE_DATA" and becomes
        // DeleteData. Any type that matches no branch falls to else.
        val dispatchEvent = when (DataStoreHandlerEventType.from(eventMap[event.type])) {
            DataStoreHandlerEventType.SET_DATA -> DataStoreHandlerEvent.SetData(data = data)
            DataStoreHandlerEventType.DELETE_DATA -> DataStoreHandlerEvent.DeleteData(data = data)
            DataStoreHandlerEventType.INSERT_ARRAY_DATA -> DataStoreHandlerEvent.InsertArrayData(data = data)
            DataStoreHandlerEventType.EMPTY_DATA -> DataStoreHandlerEvent.EmptyData(data = data)
            DataStoreHandlerEventType.PUSH_ARRAY_DATA -> DataStoreHandlerEvent.PushArrayData(data = data)
            else -> null
        }

        // Unmapped events are dropped here with no log beyond the entry line above.
        if (dispatchEvent == null) return

        // The argument is a DataStoreHandlerEvent, so this resolves to the overload below, not to
        // this method recursively.
        dispatchEvent(dispatchEvent)

    }

    override suspend fun dispatchEvent(event: DataStoreHandlerEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] DataStoreHandlerStateMachine (${context.id}) dispatchEvent $event" }

        // The action goes to the spec built in init, where only the Ready state declares handlers
        // for it.
        dispatch(event)

    }

    /**
     * Kept as a single stored suspend instance so the same reference passed to subscribe can be
     * passed to unsubscribe. Dispatch runs in a new coroutine on scope.
     */
    internal val eventListener: suspend (EventPayload)-> Unit = EventListenerAdapter { eventData ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] DataStoreHandlerStateMachine (${context.id}) eventListener event = $eventData" }
        // The listener launches a coroutine and returns without waiting for dispatch to finish.
        scope.launch {
            dispatchEvent(eventData)
        }
    }::invoke

    /**
     * This one name serves as the subscribe channel, the subscriber id and the target for every
     * *_AFTER publish.
     */
    override val channelName: String
        get() = context.channelName

    /**
     * Set only by setupEventSubscriber; stays null if bindSetDataEvent was null.
     */
    private var eventSubscriberJob: Job? = null


    /**
     * Maps bound event names to operation type names; written only in setupEventSubscriber and
     * read in dispatchEvent.
     */
    private val eventMap: MutableMap<String, String> = mutableMapOf()

    internal suspend fun handleDataStore(
        method: String,
        dataPayload: JsonElement,
    ) {
        // The operation name becomes the event type on the fixed "dataStore" channel. jsonObject
        // throws if the re-encoded data is not a JSON object, so array or primitive payloads fail
        // here before any after-event is published.
        context.appGlobal.eventEmitter.publish("dataStore", EventPayload(type = method, payload = dataPayload.let {
            json.encodeToJsonElement(
                serializer = JsonElement.serializer(),
                it
            ).jsonObject
        }))
    }

    /**
     * In these five publishers the context parameter shadows the field. Each one uses the bound
     * after-event name, or a fixed default when that name is null.
     */
    internal suspend fun publishDeleteDataAfter(context: DataStoreHandlerContext) {
        context.appGlobal.eventEmitter.publish(channelName, EventPayload(type = context.bindDeleteDataAfterEvent?: "DELETE_DATA_AFTER"))
    }

    internal suspend fun publishEmptyDataAfter(context: DataStoreHandlerContext) {
        context.appGlobal.eventEmitter.publish(channelName, EventPayload(type = context.bindEmptyDataAfterEvent?: "EMPTY_DATA_AFTER"))
    }

    internal suspend fun publishInsertArrayDataAfter(context: DataStoreHandlerContext) {
        context.appGlobal.eventEmitter.publish(channelName, EventPayload(type = context.bindInsertArrayDataAfterEvent?: "INSERT_ARRAY_DATA_AFTER"))
    }

    internal suspend fun publishPushArrayDataAfter(context: DataStoreHandlerContext) {
        context.appGlobal.eventEmitter.publish(channelName, EventPayload(type = context.bindPushArrayDataAfterEvent?: "PUSH_ARRAY_DATA_AFTER"))
    }

    internal suspend fun publishSetDataAfter(context: DataStoreHandlerContext) {
        context.appGlobal.eventEmitter.publish(channelName, EventPayload(type = context.bindSetDataAfterEvent?: "SET_DATA_AFTER"))

    }

    /**
     * Unsubscribing needs the same eventListener reference that was subscribed. If setup returned
     * early, the job is null and the cancel is skipped.
     */
    override fun clearEventSubscriber() {
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
    }

    init {
        spec {
            inState<DataStoreHandlerState.Initializing> {
                // Subscription is set up before the state becomes Ready.
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    state.override { DataStoreHandlerState.Ready }
                }
            }

            inState<DataStoreHandlerState.Ready> {

                // CANCEL_PREVIOUS cancels a SetData handler that is still running when a new
                // SetData arrives, so the earlier one may never publish its after-event. The same
                // holds for each handler below within its own event type.
                on<DataStoreHandlerEvent.SetData>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    handleDataStore("SET_DATA", action.data)
                    publishSetDataAfter(context)
                    // The state stays Ready; this handler acts only through its publishes.
                    state.noChange()
                }

                on<DataStoreHandlerEvent.DeleteData>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    handleDataStore("DELETE_DATA", action.data)
                    // Runs only after handleDataStore returns, so the after-event follows the
                    // "dataStore" publish.
                    publishDeleteDataAfter(context)
                    state.noChange()
                }

                on<DataStoreHandlerEvent.InsertArrayData>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    handleDataStore("INSERT_ARRAY_DATA", action.data)
                    publishInsertArrayDataAfter(context)
                    state.noChange()
                }

                on<DataStoreHandlerEvent.EmptyData>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    handleDataStore("EMPTY_DATA", action.data)
                    // EmptyData still forwards its payload, which must also be a JSON object to
                    // get past handleDataStore.
                    publishEmptyDataAfter(context)
                    state.noChange()
                }

                on<DataStoreHandlerEvent.PushArrayData>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    handleDataStore("PUSH_ARRAY_DATA", action.data)
                    publishPushArrayDataAfter(context)
                    state.noChange()
                }
            }
        }
    }
}

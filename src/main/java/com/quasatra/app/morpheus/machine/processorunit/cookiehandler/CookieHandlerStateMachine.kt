package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * State machine that reads and writes cookies in response to the bound events.
 */
class CookieHandlerStateMachine constructor(
    private val context: CookieHandlerContext,
    private val cookieEditor: CookieMachineStorageEditor,
    private val scope: CoroutineScope,
    initialState: CookieHandlerState,
): DCStateMachine<CookieHandlerState, CookieHandlerEvent>(initialState) {

    /**
     * Get the jsonPathMapper interface instance
     */
    private val mapper = context.appGlobal.mapper

    /**
     * The `eventMap` var maps the `event` to the `eventType`
     */
    private val eventMap: MutableMap<String, String> = mutableMapOf()

    /**
     * This var stores the subscribing coroutine `Job` after it is launched
     */
    private var eventSubscriberJob: Job? = null

    /** Held while an event is handled, as its steps share context.tempMappedData. */
    private val tempDataLock = Mutex()

    private val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event: EventPayload ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] CookieHandlerMachine (${context.id}) eventListener event = $event" }
        scope.launch {
            dispatchEvent(event)
        }
        Unit
    }::invoke

    /**
     * State change handling
     */
    init {
        spec {
            inState<CookieHandlerState.Initializing> {
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    // Ready is entered right after the subscription is launched. Cookie events are
                    // handled only in Ready.
                    return@onEnter state.override {
                        CookieHandlerState.Ready
                    }
                }
            }
            inState<CookieHandlerState.Ready> {
                // CANCEL_PREVIOUS lets a newer GetCookie cancel one still running. All steps share
                // context.tempMappedData, so mapping must come first and clearing last, and one event
                // is handled at a time: a SetCookie clearing after its done event would drop the
                // mapped data of a GetCookie published on that event.
                on<CookieHandlerEvent.GetCookie>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state -> tempDataLock.withLock {
                    setTempMappedData(action)
                    getCookieValue()
                    // This must follow getCookieValue and precede the save, which writes only when
                    // targetPath is set.
                    setTargetPath()
                    saveCookieValueToDataStore()
                    publishGetCookieDoneToTargetChannel()
                    clearTempData()
                    state.noChange()
                } }
                on<CookieHandlerEvent.SetCookie>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state -> tempDataLock.withLock {
                    setTempMappedData(action)
                    setCookieValue()
                    publishSetCookieDoneToTargetChannel()
                    clearTempData()
                    state.noChange()
                } }
            }
        }
    }

    /**
     * Start a coroutine to launch the `subscribeWithChannel()` suspend function
     */
    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        // the `events` represent list of event names to subscribe
        val events = mutableListOf<String>()
        // to check the event attribute exists or not
        if (context.bindGetCookieEvent == null && context.bindSetCookieEvent == null) return

        // map the `GET_COOKIE` event
        context.bindGetCookieEvent?.let {
            eventMap[it] = "GET_COOKIE"
            events.add(it)
        }
        // map the `SET_COOKIE` event
        context.bindSetCookieEvent?.let {
            // If both bind events share one name, this overwrites the GET_COOKIE mapping and the
            // name is listed twice.
            eventMap[it] = "SET_COOKIE"
            events.add(it)
        }
        // launch the subscribe setup
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // The job is kept so clearEventSubscriber can cancel the subscription.
            eventEmitter.subscribeWithChannel(
                channelName = channelName,
                option = SubscribeOption(events, channelName),
                listener = eventListener,
            )
        }
    }

    /**
     * Set the end of life action of this instance. If there is any handler attached you should remove it within this method.
     */
    override fun clearEventSubscriber() {
        // Removal uses the same eventListener instance that was subscribed, so it must stay a
        // single stored lambda.
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
    }

    override val channelName: String
        get() = context.channelName

    /**
     * Convert the `EventPayload` to a `CookieHandlerEvent` and dispatch it
     */
    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] CookieHandlerMachine (${context.id}) dispatchEvent EventPayload = $event" }
        when (CookieHandlerEventType.from(eventMap[event.type])) {
            CookieHandlerEventType.GET_COOKIE -> {
                dispatchEvent(CookieHandlerEvent.GetCookie(event.payload.toJsonElement()))
            }
            CookieHandlerEventType.SET_COOKIE -> {
                // SetCookie takes only the "data" field of the payload, while GetCookie takes the
                // whole payload.
                dispatchEvent(CookieHandlerEvent.SetCookie(event.payload["data"].toJsonElement()))
            }
            else -> {}
        }
    }

    /**
     * Dispatch the `CookieHandlerEvent` to the machine interface's `core` function `dispatch()`
     */
    override suspend fun dispatchEvent(event: CookieHandlerEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] CookieHandlerMachine (${context.id}) dispatchEvent $event" }
        dispatch(event)
    }

    /**
     * Get the cookie value from the cookie
     */
    private suspend fun getCookieValue() {
        val key = context.tempMappedData?.key ?: return
        val domain = context.appGlobal.domain
        val value = cookieEditor.getCookie(domain, key)
        value?.let {
            // The mapped value is replaced only when the cookie exists, so a missing cookie keeps
            // whatever value the mapping produced.
            context.tempMappedData = context.tempMappedData?.copy(value = it)
        }
    }

    /**
     * Set the cookie value to the cookie
     */
    private suspend fun setCookieValue() {
        val key = context.tempMappedData?.key ?: return
        val value = context.tempMappedData?.value ?: return
        // Without minutes the cookie is a session cookie.
        val minutes = context.tempMappedData?.minutes
        cookieEditor.setCookie(context.appGlobal.domain, key, value, minutes?.toDoubleOrNull())
    }

    /**
     * Publish the get cookie result to the target channel
     */
    private suspend fun publishGetCookieDoneToTargetChannel() {
        // The done event is published only when mapping produced data. It carries the mapped
        // CookieData, including any value read.
        context.tempMappedData?.let { data ->
            context.appGlobal.eventEmitter.publish(
                channelName =  context.channelName,
                // if no `bindGetCookieAfterEvent` then it will be `GET_COOKIE_AFTER`
                event = EventPayload(
                    type = context.bindGetCookieAfterEvent ?: "GET_COOKIE_AFTER",
                    payload = json.encodeToJsonElement<CookieData>(data).jsonObject,
                )
            )
        }
    }

    /**
     * Publish the set cookie result to the target channel
     */
    private suspend fun publishSetCookieDoneToTargetChannel() {
        context.tempMappedData?.let { data ->
            context.appGlobal.eventEmitter.publish(
                channelName =  context.channelName,
                // if no `bindSetCookieAfterEvent` then it will be `SET_COOKIE_AFTER`
                event = EventPayload(
                    type = context.bindSetCookieAfterEvent ?: "SET_COOKIE_AFTER",
                    payload = json.encodeToJsonElement<CookieData>(data).jsonObject,
                )
            )
        }
    }

    /**
     * Set the target path in the data store
     */
    private fun setTargetPath() {
        // use the root data store path as the base when it is not empty
        var path = if (!context.rootDataStorePath.isNullOrEmpty()) {
            context.rootDataStorePath
        } else {
            ""
        }
        // without a root data store path, a data store path alone sets no target path
        if (context.rootDataStorePath.isNullOrEmpty() && context.dataStorePath.isNotEmpty()) return
        // see if the data store path exists
        if (context.dataStorePath.isNotEmpty()) {
            // Example: root "page", data store path "form", key "token" gives "page.form.token".
            path += ".${context.dataStorePath}"
        }
        context.tempMappedData?.key?.let {
            // With an empty root and data store path, this yields a path like ".token".
            path += ".$it"
        }
        context.targetPath = path
    }

    /**
     * Save the cookie value to the data store
     */
    private fun saveCookieValueToDataStore() {
        context.tempMappedData?.let {
            // store boolean strings as booleans
            val value: Any? = if (it.value == null) {
                it.value
            } else {
                // Only the exact lowercase strings "true" and "false" become Booleans. "TRUE" or
                // "1" are stored as strings.
                it.value.toBooleanStrictOrNull() ?: it.value
            }
            // save the cookie value to the data store
            value?.let { value ->
                context.targetPath?.let { targetPath ->
                    context.appGlobal.innerDataStore.setData(targetPath, value)
                }
            }
        }
    }

    /**
     * Clear the temp data
     */
    private fun clearTempData() {
        // This is cleared so the next event cannot reuse stale mapped data.
        context.tempMappedData = null
    }

    /**
     * This suspend function is to set the temp data store from the context
     */
    private suspend fun setTempMappedData(
        event: CookieHandlerEvent,
    ) {
        // get the option mapping
        val optionMapping = context.optionMapping ?: return
        // Get the event payload in JsonElement data
        val eventPayload =
            when (event) {
                is CookieHandlerEvent.GetCookie -> {
                    event.dp
                }
                is CookieHandlerEvent.SetCookie -> {
                    event.dp
                }
            }
        // Map the data payload to the mapped data
        val mappingSource = JsonObject(
            mapOf(
                "\$dp" to eventPayload,
                "\$ds" to context.appGlobal.dataStore.data,
            )
        )
        // Mapping queries can read the event payload as $dp and the data store as $ds.
        val optionMapped = mapper.queriesToJsonElement(
            mappingSource,
            optionMapping
        )
        // If decoding fails, tempMappedData is null, so the later steps do nothing and no done
        // event is published.
        try {
            val data = json.decodeFromJsonElement<CookieData>(optionMapped)
            context.tempMappedData = data
        } catch (e: Throwable) {
            DCLogger.log(LogLevel.Error) { "[KERNEL] setTempMappedData error = $e" }
            context.tempMappedData = null
        }
    }

}

/*
 * Turns events from an event bus into three URL operations: percent-encoding a link, rewriting a
 * link with a regular expression, and picking named parameters out of a URL's query string. The
 * machine subscribes when it enters its initial state and then moves straight to Ready. Each
 * incoming payload has its event name mapped to an operation type, is wrapped as a typed event and
 * is dispatched into the FlowRedux spec. Every handler runs the same pipeline under a mutex: map
 * the payload, compute a result into context.tempMappedData, write it to the inner data store,
 * publish it, announce completion on the system channel, then clear the shared slot.
 */
package com.quasatra.app.morpheus.machine.processorunit.urlparser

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
import io.ktor.http.Url
import io.ktor.http.encodeURLQueryComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.serializer

/**
 * State machine that encodes URI components, replaces links by regex and
 * extracts query string parameters, driven by FlowRedux.
 */
class UrlParserStateMachine(
    private val context: UrlParserContext,
    private val scope: CoroutineScope,
    initialState: UrlParserState = UrlParserState.Initializing
) : DCStateMachine<UrlParserState, UrlParserEvent>(initialState) {

    /**
     * Comes from the context and is used for subscribing, unsubscribing and publishing results.
     */
    override val channelName: String
        get() = context.channelName

    /**
     * Holds the launch that performs the subscription, and is cancelled in clearEventSubscriber;
     * it stays null when no event is bound.
     */
    private var eventSubscriberJob: Job? = null

    /** Held while an event is handled, as its steps share context.tempMappedData. */
    private val tempDataLock = Mutex()

    /**
     * Resets the one shared result slot, so a value left by an earlier or cancelled run is never
     * saved or published by the next handler.
     */
    private fun clearTempMappedData() {
        context.tempMappedData = null
    }

    /**
     * Maps each bound event name to an operation type, and is filled by setupEventSubscriber. If
     * two bindings use the same name, the later put wins (GET_QUERY_STRING over REPLACE_LINK over
     * ENCODE_URI_COMPONENT), while the name is still listed twice for subscription.
     */
    private val eventMap = mutableMapOf<String, String>()

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        val eventNameList = mutableListOf<String>()
        // With none of the three bindings set, nothing is subscribed and eventMap stays empty.
        if (context.bindEncodeURIComponentEvent != null || context.bindReplaceLinkEvent != null || context.bindGetQueryStringEvent != null) {
            context.bindEncodeURIComponentEvent?.let {
                eventMap[it] = "ENCODE_URI_COMPONENT"
                eventNameList.add(it)
            }
            context.bindReplaceLinkEvent?.let {
                eventMap[it] = "REPLACE_LINK"
                eventNameList.add(it)
            }
            context.bindGetQueryStringEvent?.let {
                eventMap[it] = "GET_QUERY_STRING"
                eventNameList.add(it)
            }

            // UNDISPATCHED runs the coroutine up to its first suspension before launch returns, so
            // the subscribe call starts before onEnter switches the state to Ready.
            eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                eventEmitter.subscribeWithChannel(
                    channelName,
                    SubscribeOption(
                        eventNameList,
                        channelName
                    ),
                    eventListener
                )
            }
        }
    }

    /**
     * Each event is handled in its own coroutine so the emitter callback never waits. This suspend
     * function is held in a val so the same instance can be passed to unsubscribeWithChannel.
     */
    private val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { eventPayload: EventPayload ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] UrlParserMachine (${context.id}) eventListener event = $eventPayload" }
        // The handling is launched on scope and not awaited, so events can overlap here; the mutex
        // in the spec serialises them later.
        scope.launch {
            dispatchEvent(eventPayload)
        }
    }::invoke

    override fun clearEventSubscriber() {
        // The same eventListener instance given to subscribeWithChannel must be passed here for
        // the emitter to find and remove it.
        context.appGlobal.eventEmitter.unsubscribeWithChannel(
            channelName,
            eventListener
        )
        // The safe call is needed because the job is only created when at least one event was
        // bound.
        eventSubscriberJob?.cancel()
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] UrlParserMachine (${context.id}) dispatchEvent EventPayload = $event" }
        // The incoming type is first translated through eventMap, so a name that was never bound
        // resolves through a null lookup.
        UrlParserEventType.from(eventMap[event.type]).let { type ->
            val urlParserEvent: UrlParserEvent? =  when (type) {
                // Encode and query operations take the whole payload as a JSON object, while
                // ReplaceLink takes only its "data" entry; a missing "data" becomes an empty
                // object, not null.
                UrlParserEventType.ENCODE_URI_COMPONENT -> UrlParserEvent.EncodeUriComponent(encodeToJsonObject(event.payload))
                UrlParserEventType.REPLACE_LINK -> UrlParserEvent.ReplaceLink(encodeToJsonObject(event.payload["data"]))
                UrlParserEventType.GET_QUERY_STRING -> UrlParserEvent.GetQueryString(encodeToJsonObject(event.payload))
                else -> null
            }
            // Types that match none of the three operations give null here and are dropped without
            // being dispatched.
            urlParserEvent?.let { event -> dispatchEvent(event) }
        }
    }

    override suspend fun dispatchEvent(event: UrlParserEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] UrlParserMachine (${context.id}) dispatchEvent $event" }
        // Hands the typed event to FlowRedux, which routes it to the matching on<> block in the
        // Ready state.
        dispatch(event)
    }

    /**
     * Defines the state machine behavior.
     */
    init {
        spec {
            // Initializing state: Setup, then transition to Ready
            inState<UrlParserState.Initializing> {
                // Subscribing happens once, on entering Initializing, and the state is then
                // replaced by Ready without waiting for any event.
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    state.override { UrlParserState.Ready }
                }
            }

            // Ready state: Listen for events and handle them
            inState<UrlParserState.Ready> {
                // CANCEL_PREVIOUS means a newer event of the same type cancels a handler still
                // running. The order below matters: start from null (a cancelled handler may have
                // left its result), compute the result, store it, publish it, then clear it. One
                // event is handled at a time, as all three handlers share tempMappedData.
                on<UrlParserEvent.EncodeUriComponent>(executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS) { (payload), state -> tempDataLock.withLock {
                    clearTempMappedData()
                    // mapDataIfNeeded can return JsonNull. getString then yields null, nothing is
                    // stored, and the save and target publish skip, but the system-channel publish
                    // still runs.
                    encodeURIcomponent(mapDataIfNeeded(payload))
                    saveTempMappedDataToDataStore()
                    publishEncodeDoneToTargetChannel()
                    publishEncodeURIcomponentDoneToSystemChannel()
                    clearTempMappedData()
                    // Every handler leaves the machine in Ready. Its output is only the data store
                    // write and the published events.
                    state.noChange()
                } }

                on<UrlParserEvent.ReplaceLink>(executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS) { (payload), state -> tempDataLock.withLock {
                    clearTempMappedData()
                    replaceLink(mapDataIfNeeded(payload))
                    saveTempMappedDataToDataStore()
                    publishReplaceLinkDoneToTargetChannel()
                    publishReplaceLinkDoneToSystemChannel()
                    clearTempMappedData()
                    state.noChange()
                } }

                on<UrlParserEvent.GetQueryString>(executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS) { (payload), state -> tempDataLock.withLock {
                    clearTempMappedData()
                    getQueryString(mapDataIfNeeded(payload))
                    saveTempMappedDataToDataStore()
                    publishGetQueryStringDoneToTargetChannel()
                    publishGetQueryStringDoneToSystemChannel()
                    clearTempMappedData()
                    state.noChange()
                } }
            }
        }
    }

    /**
     * Encodes the "link" value with Ktor's encodeURLQueryComponent.
     */
    private fun encodeURIcomponent(usePayload: JsonElement) {
        // Only a string primitive counts. A missing, numeric or null "link" leaves tempMappedData
        // null.
        val link = getString(usePayload, "link")
        if(link != null) {
            // With encodeFull, Ktor percent-encodes reserved characters and spaces, e.g. "a b&c"
            // becomes "a%20b%26c".
            val encoded = link.encodeURLQueryComponent(encodeFull = true)
            if (encoded != null) {
                context.tempMappedData = JsonPrimitive(encoded)
            }
        }
    }

    /**
     * Serializes any value with the json instance's nullable Any serializer. A result that is not
     * an object, or any thrown error, becomes an empty JsonObject, so callers always get an
     * object.
     */
    private fun encodeToJsonObject(obj: Any?): JsonObject {
        return try {
            val serializer = json.serializersModule.serializer<Any>().nullable
            json.encodeToJsonElement(serializer, obj).let { element ->
                if (element is JsonObject) element else JsonObject(emptyMap())
            }
        } catch (e: Throwable) {
            JsonObject(emptyMap())
        }
    }

    private fun replaceLink(usePayload: JsonElement) {
            val originLink = getString(usePayload, "originLink")
            val pattern = getString(usePayload, "pattern")
            val replaceValue = getString(usePayload, "replaceValue")

            // Without originLink nothing is stored, so no result is saved or published on the
            // target channel.
            if (originLink == null) {
                DCLogger.log(LogLevel.Error) { "[KERNEL] UrlParserMachine (${context.id}) replaceLink but no originLink after mapped" }
                return
            }

            // A missing pattern or replacement is not an error: the original link is passed
            // through unchanged as the result.
            if (pattern == null || replaceValue == null) {
                DCLogger.log(LogLevel.Info) { "[KERNEL] UrlParserMachine (${context.id}), replaceLink: use originalLink cause pattern = $pattern, replaceValue = $replaceValue" }
                context.tempMappedData = JsonPrimitive(originLink)
                return
            }

            // Supports capture groups with $1, $2 syntax in replaceValue. A malformed pattern or
            // group reference gives no result, as a missing originLink does.
            val replacedLink = try {
                // Replaces every match. For example, originLink "id=42", pattern "id=(\\d+)" and
                // replaceValue "n=$1" give "n=42".
                Regex(pattern).replace(originLink, replaceValue)
            } catch (e: IllegalArgumentException) {
                DCLogger.log(LogLevel.Error) { "[KERNEL] UrlParserMachine (${context.id}) replaceLink failed: $e" }
                return
            } catch (e: IndexOutOfBoundsException) {
                DCLogger.log(LogLevel.Error) { "[KERNEL] UrlParserMachine (${context.id}) replaceLink failed: $e" }
                return
            }

            context.tempMappedData = JsonPrimitive(replacedLink)
    }

    /**
     * Extract query string parameters using Ktor Url parsing.
     * Supports single param (string) or multiple params (array).
     */
    private fun getQueryString(usePayload: JsonElement) {
        val url = getString(usePayload, "url")
        if (url == null) {
            DCLogger.log(LogLevel.Error) { "[KERNEL] UrlParserMachine (${context.id}) getQueryString but no url after mapped" }
            return
        }

        // Parsing happens before the payload shape is checked, so the URL is parsed even when
        // searchParams turns out to be unusable.
        val ktorUrl = Url(url)

        // A mapped payload that is not a JSON object stores nothing.
        if(usePayload is JsonObject) {
            val searchParam = usePayload.get("searchParams")
            val map = mutableMapOf<String, JsonElement>()
            if(searchParam is JsonPrimitive && searchParam.isString) {
                val param = searchParam.content
                    // Parameters return the first value of a repeated key, so "?a=1&a=2" with
                    // searchParams "a" gives {"a":"1"}.
                    val value = ktorUrl.parameters[param]
                    if (value != null) {
                        map[param] = JsonPrimitive(value)
                    }
            } else if (searchParam is JsonArray){
                // Non-string entries are skipped and absent parameters are left out, so the result
                // may be an empty object. That empty object is still saved and published, because
                // it is not JsonNull.
                searchParam.forEach { param ->
                    if(param is JsonPrimitive && param.isString) {
                            val paramContent = param.content
                            val value = ktorUrl.parameters[paramContent]
                            if (value != null) {
                                map[paramContent] = JsonPrimitive(value)
                            }
                    }
                }
            } else {
                // An absent searchParams, or one that is a number or an object, logs and leaves
                // tempMappedData null.
                DCLogger.log(LogLevel.Error) { "[KERNEL] UrlParserMachine (${context.id}) getQueryString but searchParam: $searchParam is not array or string after mapped" }
                return
            }
            context.tempMappedData = JsonObject(map)
        }
    }

    /**
     * Builds a source object with the event payload under "$dp" and the whole data store under
     * "$ds", then runs the configured optionMapping queries over it. A null optionMapping is
     * passed as an empty list.
     */
    private suspend fun mapDataIfNeeded(dp: JsonObject): JsonElement {
        val mapper = context.appGlobal.mapper
        val source = JsonObject(mapOf(
            "\$dp" to dp,
            "\$ds" to context.appGlobal.dataStore.data
            ))

        val mapResult = (mapper.queriesToJsonElement(
            source,
            context.optionMapping ?: listOf()
        ))
        if(mapResult is JsonNull){
            DCLogger.log(LogLevel.Error) { "[KERNEL] UrlParserMachine (${context.id}) need data mapping but no mapped result" }
            return JsonNull
        }
        return mapResult
    }

    /**
     * Returns the value only when key holds a JSON string. Numbers, booleans, JSON null, nested
     * values and non-object elements all give null.
     */
    private fun getString(element: JsonElement, key: String): String? {
            if(element is JsonObject) {
                return (element[key] as? JsonPrimitive)?.let { primitive ->
                    if (primitive.isString) primitive.contentOrNull else null
                }
            }
        return null
    }

    /**
     * The result is written only when both a result and a target path exist; otherwise the data
     * store is left untouched.
     */
    private fun saveTempMappedDataToDataStore() {
        val mappedData = context.tempMappedData
        val path = context.targetPath
        if (mappedData != null && path != null) {
            context.appGlobal.innerDataStore.setData(path, mappedData)
        }
    }

    private suspend fun publishEncodeURIcomponentDoneToSystemChannel() {
        // Runs whether or not a result was produced, so the completion notice on the system
        // channel fires even after a failed operation.
        publishRunAfterToSystemChannel(
            context,
            context.bindEncodeURIComponentAfterEvent ?: "ENCODE_URI_COMPONENT_AFTER",
            context.channelName
        )
    }

    /**
     * Skips publishing when the channel name is empty or there is no result; otherwise the result
     * is sent wrapped as {"data": result}.
     */
    private suspend fun publishEncodeDoneToTargetChannel() {
        if(context.channelName.isEmpty()) return
        val data = context.tempMappedData
        if(data == null || data is JsonNull) return

        // Uses the same event name as the system notice, the bound after-event or
        // "ENCODE_URI_COMPONENT_AFTER", but carries the result.
        context.appGlobal.eventEmitter.publish(
            channelName = context.channelName,
            event = EventPayload(
                type = context.bindEncodeURIComponentAfterEvent ?: "ENCODE_URI_COMPONENT_AFTER",
                payload = mapOf("data" to data)
            )
        )
    }

    private suspend fun publishReplaceLinkDoneToSystemChannel() {
        // Like the encode notice, this fires even when replaceLink stored nothing.
        publishRunAfterToSystemChannel(
            context,
            context.bindReplaceLinkAfterEvent ?: "REPLACE_LINK_AFTER",
            context.channelName
        )
    }

    private suspend fun publishReplaceLinkDoneToTargetChannel() {
        if(context.channelName.isEmpty()) return
        val data = context.tempMappedData
        if(data == null || data is JsonNull) return

        // Publishes the rewritten or passed-through link under the bound after-event name, or
        // "REPLACE_LINK_AFTER".
        context.appGlobal.eventEmitter.publish(
            channelName = context.channelName,
            event = EventPayload(
                type = context.bindReplaceLinkAfterEvent ?: "REPLACE_LINK_AFTER",
                payload = mapOf("data" to data)
            )
        )
    }

    private suspend fun publishGetQueryStringDoneToSystemChannel() {
        // Fires after every GetQueryString event, including those whose URL or searchParams gave
        // no result.
        publishRunAfterToSystemChannel(
            context,
            context.bindGetQueryStringAfterEvent ?: "GET_QUERY_STRING_AFTER",
            context.channelName
        )
    }

    private suspend fun publishGetQueryStringDoneToTargetChannel() {
        if(context.channelName.isEmpty()) return
        val data = context.tempMappedData
        if(data == null || data is JsonNull) return

        // The payload's "data" is the object of found parameters, which may be empty.
        context.appGlobal.eventEmitter.publish(
            channelName = context.channelName,
            event = EventPayload(
                type = context.bindGetQueryStringAfterEvent ?: "GET_QUERY_STRING_AFTER",
                payload = mapOf("data" to data)
            )
        )
    }
}

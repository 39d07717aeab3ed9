/*
 * Turns a bound bus event into a server call. The listener forwards each event to dispatchEvent,
 * which wraps a matching payload in a Request action. The Ready state runs request for each
 * Request, and request maps the payload, calls the server, stores the answer and publishes the
 * result. Entering Initializing subscribes to the bus and then switches to Ready.
 * clearEventSubscriber undoes the subscription, using the stored listener and job.
 */
package com.quasatra.app.morpheus.machine.processorunit.httpclient

import com.freeletics.flowredux.dsl.ExecutionPolicy
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.machine.infra.publishRunAfterToSystemChannel
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.HttpClientEvent
import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Calls the DC server when its bound event arrives. The event's payload, mapped by the unit's
 * optionMapping (as {"$dp": payload, "$ds": data store}), is the request: "path" (relative to the
 * server's base URL), "method" (GET by default), "query" (an object of parameters) and "body".
 * The answer is written to targetPath and published as REQUEST_AFTER {"data": answer}; a failed
 * call publishes REQUEST_ERROR {"error", "status"} instead.
 */
class HttpClientStateMachine(
    private val context: HttpClientMachineContext,
    initialState: HttpClientState,
    private val scope: CoroutineScope = appScope,
) : DCStateMachine<HttpClientState, HttpClientEvent>(initialState) {

    /**
     * The job that runs the subscribe call; clearEventSubscriber cancels it.
     */
    private var eventSubscriberJob: Job? = null

    /** One stored instance, so unsubscribe finds it; each event is dispatched in its own coroutine. */
    private val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] HttpClientStateMachine (${context.id}) eventListener event = $event" }
        // Launching lets the listener return without waiting for the request to finish.
        scope.launch { dispatchEvent(event) }
    }::invoke

    init {
        spec {
            inState<HttpClientState.Initializing> {
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    state.override { HttpClientState.Ready }
                }
            }
            inState<HttpClientState.Ready> {
                // Requests run side by side; each publishes its own answer.
                on<HttpClientEvent.Request>(ExecutionPolicy.UNORDERED) { action, state ->
                    request(action.dp)
                    state.noChange()
                }
            }
        }
    }

    override val channelName: String
        get() = context.channelName

    /**
     * With no bound request event, nothing is subscribed and the job stays null. UNDISPATCHED
     * starts the subscribe call at once, up to its first suspension.
     */
    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        val bindRequestEvent = context.bindRequestEvent ?: return
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            eventEmitter.subscribeWithChannel(channelName, SubscribeOption(listOf(bindRequestEvent), channelName), eventListener)
        }
    }

    /**
     * Uses the same listener instance that was subscribed. The job is null when no event was
     * bound.
     */
    override fun clearEventSubscriber() {
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] HttpClientStateMachine (${context.id}) dispatchEvent EventPayload = $event" }
        // Events of any other type are dropped here.
        if (event.type == context.bindRequestEvent) {
            dispatchEvent(HttpClientEvent.Request(event.payload.toJsonElement()))
        }
    }

    override suspend fun dispatchEvent(event: HttpClientEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] HttpClientStateMachine (${context.id}) dispatchEvent $event" }
        dispatch(event)
    }

    /**
     * Example: with no optionMapping and the payload {"path":"/users","query":{"page":2}}, the
     * spec is the payload itself, so the path is "/users", the method is GET and the query is
     * {"page":"2"}.
     */
    private suspend fun request(dp: JsonElement) {
        val appGlobal = context.appGlobal
        val spec = context.optionMapping?.let { mapping ->
            appGlobal.mapper.queriesToJsonElement(JsonObject(mapOf("\$dp" to dp, "\$ds" to appGlobal.dataStore.data)), mapping)
        } ?: dp
        // A spec that is not an object gives a null path, so the check below catches both a wrong
        // shape and a missing path.
        val path = spec.text("path")
        if (spec !is JsonObject || path == null) {
            publishError("no request path after mapping", null)
            return
        }
        // Query values that are not primitives, or are JSON null, become null entries; a missing
        // query gives an empty map.
        val query = (spec["query"] as? JsonObject).orEmpty().mapValues { (_, value) -> (value as? JsonPrimitive)?.contentOrNull }
        // For a method name it does not know, HttpMethod.parse builds a custom method instead of
        // failing.
        val answer = try {
            appGlobal.infraService.request(
                method = HttpMethod.parse(spec.text("method")?.uppercase() ?: "GET"),
                path = path,
                query = query,
                body = spec["body"]?.takeIf { it !is JsonNull },
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the scope stops the request instead of being published
            // as an error.
            throw e
        } catch (e: ResponseException) {
            // Error statuses from the server pass their code on; other failures below report the
            // status as null.
            publishError(e.message ?: e.toString(), e.response.status.value)
            return
        } catch (e: Exception) {
            publishError(e.toString(), null)
            return
        }
        // Skipped when targetPath is null or empty; the answer is published either way.
        context.targetPath?.takeIf { it.isNotEmpty() }?.let { appGlobal.innerDataStore.setData(it, answer) }
        val afterEvent = context.bindRequestAfterEvent ?: "REQUEST_AFTER"
        appGlobal.eventEmitter.publish(channelName, EventPayload(afterEvent, mapOf("data" to answer)))
        // Only a successful call tells the system channel.
        publishRunAfterToSystemChannel(context, afterEvent, channelName)
    }

    private suspend fun publishError(message: String, status: Int?) {
        DCLogger.log(LogLevel.Error) { "[KERNEL] HttpClientStateMachine (${context.id}) request error: $message" }
        context.appGlobal.eventEmitter.publish(
            channelName,
            EventPayload(context.bindRequestErrorEvent ?: "REQUEST_ERROR", mapOf("error" to message, "status" to status)),
        )
    }

    /**
     * Null when the receiver is not an object, or the value is missing, not a primitive, or JSON
     * null. Numbers come back as text, so 2 gives "2".
     */
    private fun JsonElement.text(key: String): String? = ((this as? JsonObject)?.get(key) as? JsonPrimitive)?.contentOrNull
}

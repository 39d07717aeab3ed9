package com.quasatra.app.morpheus.machine.infra

import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.processorunit.cookiehandler.CookieHandlerContext
import com.quasatra.app.morpheus.machine.processorunit.cookiehandler.CookieHandlerMachine
import com.quasatra.app.morpheus.machine.processorunit.datastorehandler.DataStoreHandlerContext
import com.quasatra.app.morpheus.machine.processorunit.datastorehandler.DataStoreHandlerMachine
import com.quasatra.app.morpheus.machine.processorunit.datetime.DateTimeHandlerContext
import com.quasatra.app.morpheus.machine.processorunit.datetime.DateTimeHandlerMachine
import com.quasatra.app.morpheus.machine.processorunit.extensionParser.ExtensionParserContext
import com.quasatra.app.morpheus.machine.processorunit.extensionParser.ExtensionParserMachine
import com.quasatra.app.morpheus.machine.processorunit.httpclient.HttpClientMachine
import com.quasatra.app.morpheus.machine.processorunit.httpclient.HttpClientMachineContext
import com.quasatra.app.morpheus.machine.processorunit.timer.TimerContext
import com.quasatra.app.morpheus.machine.processorunit.timer.TimerMachine
import com.quasatra.app.morpheus.machine.processorunit.urlparser.UrlParserContext
import com.quasatra.app.morpheus.machine.processorunit.urlparser.UrlParserMachine
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCActionRaw
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** The processor type of subscribers, which getSubscriberMap starts instead of a unit. */
private const val SUBSCRIBER = "Subscriber"

/**
 * A processor unit spawned under [id].
 */
data class ProcessorUnitRef(val id: String, val unit: DCMachine<*, *, *>)

/**
 * An init action of the processor [processorId]: [event] published on [channel] with [payload].
 */
data class InitAction(
    val processorId: String,
    val channel: String,
    val event: String,
    val payload: Map<String, Any?>,
)

/**
 * Builds the processor units of [processorIds] from their entries in [deps]; subscribers and
 * unknown ids are skipped. A unit gets the id "<targetId>.<processorId>" and listens on its
 * channelName, or on [targetId] when it names none. A unit already in [refs] under that id keeps
 * running and is not built again (an owner rebuilt after an extension rewrote its config keeps
 * its extension parser, whose memory of the last event stops the rewrite from repeating); the
 * caller puts the new ones into [refs].
 *
 * @param config the owner's config, which extension parsers run their script on.
 */
suspend fun spawnProcessorUnit(
    context: ContextBase,
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    targetId: String,
    refs: MutableMap<String, DCMachine<*, *, *>>,
    config: ExtensionConfig? = null,
    caller: String,
): List<ProcessorUnitRef> = processorIds.mapNotNull { processorId ->
    val raw = deps[processorId] ?: return@mapNotNull null
    val id = "$targetId.$processorId"
    if (id in refs) return@mapNotNull null
    val channel = raw.channelName.ifBlank { targetId }
    val unit = buildProcessorUnit(context, raw, id, channel, config) ?: run {
        if (raw.type != SUBSCRIBER) {
            DCLogger.log(LogLevel.Warn) { "[KERNEL] $caller spawnProcessorUnit unknown processor type ${raw.type} of $processorId" }
        }
        return@mapNotNull null
    }
    DCLogger.log(LogLevel.Verbose) { "[KERNEL] $caller spawned ${raw.type} unit $id on channel $channel" }
    ProcessorUnitRef(id, unit)
}

private suspend fun buildProcessorUnit(
    context: ContextBase,
    raw: DCProcessorRaw,
    id: String,
    channel: String,
    config: ExtensionConfig?,
): DCMachine<*, *, *>? {
    val appGlobal = context.appGlobal
    val bind = raw.actions
    return when (raw.type) {
        "Cookie" -> CookieHandlerMachine.create(
            CookieHandlerContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                bindGetCookieEvent = bind["bindGetCookieEvent"],
                bindSetCookieEvent = bind["bindSetCookieEvent"],
                bindGetCookieAfterEvent = bind["bindGetCookieAfterEvent"],
                bindSetCookieAfterEvent = bind["bindSetCookieAfterEvent"],
                rootDataStorePath = raw.rootDataStorePath,
                dataStorePath = raw.dataStorePath,
                optionMapping = raw.optionMapping,
            )
        )
        "DataStoreHandler" -> DataStoreHandlerMachine.create(
            DataStoreHandlerContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                bindSetDataEvent = bind["bindSetDataEvent"],
                bindDeleteDataEvent = bind["bindDeleteDataEvent"],
                bindEmptyDataEvent = bind["bindEmptyDataEvent"],
                bindInsertArrayDataEvent = bind["bindInsertArrayDataEvent"],
                bindPushArrayDataEvent = bind["bindPushArrayDataEvent"],
                bindSetDataAfterEvent = bind["bindSetDataAfterEvent"],
                bindDeleteDataAfterEvent = bind["bindDeleteDataAfterEvent"],
                bindEmptyDataAfterEvent = bind["bindEmptyDataAfterEvent"],
                bindInsertArrayDataAfterEvent = bind["bindInsertArrayDataAfterEvent"],
                bindPushArrayDataAfterEvent = bind["bindPushArrayDataAfterEvent"],
            )
        )
        "DateTime" -> DateTimeHandlerMachine.create(
            DateTimeHandlerContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                bindGetUnixTimeStampEvent = bind["bindGetUnixTimeStampEvent"],
                bindGetUnixTimeStampAfterEvent = bind["bindGetUnixTimeStampAfterEvent"],
                targetPath = raw.targetPath,
            )
        )
        "ExtensionParser" -> ExtensionParserMachine.create(
            ExtensionParserContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                rootDataStorePath = raw.rootDataStorePath,
                optionMapping = raw.optionMapping,
                bindParseExtensionEvent = bind["bindParseExtensionEvent"],
                bindParseExtensionAfterEvent = bind["bindParseExtensionAfterEvent"],
                config = config,
            )
        )
        "HttpClient" -> HttpClientMachine.create(
            HttpClientMachineContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                bindRequestEvent = bind["bindRequestEvent"],
                bindRequestAfterEvent = bind["bindRequestAfterEvent"],
                bindRequestErrorEvent = bind["bindRequestErrorEvent"],
                targetPath = raw.targetPath,
                optionMapping = raw.optionMapping,
            )
        )
        "Timer" -> TimerMachine.create(
            TimerContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                bindDelayTimerEvent = bind["bindDelayTimerEvent"],
                bindClearDelayTimerEvent = bind["bindClearDelayTimerEvent"],
                bindDelayTimerAfterEvent = bind["bindDelayTimerAfterEvent"],
            )
        )
        "UrlParser" -> UrlParserMachine.create(
            UrlParserContext(
                id = id, parent = context.id, appGlobal = appGlobal, channelName = channel,
                bindEncodeURIComponentEvent = bind["bindEncodeURIComponentEvent"],
                bindReplaceLinkEvent = bind["bindReplaceLinkEvent"],
                bindGetQueryStringEvent = bind["bindGetQueryStringEvent"],
                bindEncodeURIComponentAfterEvent = bind["bindEncodeURIComponentAfterEvent"],
                bindReplaceLinkAfterEvent = bind["bindReplaceLinkAfterEvent"],
                bindGetQueryStringAfterEvent = bind["bindGetQueryStringAfterEvent"],
                targetPath = raw.targetPath,
                optionMapping = raw.optionMapping,
            )
        )
        else -> null
    }
}

/**
 * The init actions of [processorIds]. An action that names no channel goes to its processor's
 * channel; one without either is dropped.
 */
suspend fun getInitActions(
    context: ContextBase,
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    caller: String,
): List<InitAction> = processorIds.flatMap { processorId ->
    val raw = deps[processorId] ?: return@flatMap emptyList()
    raw.initActions.orEmpty().mapNotNull { action ->
        val channel = action.channel.ifBlank { raw.channelName }
        if (channel.isBlank()) {
            DCLogger.log(LogLevel.Warn) { "[KERNEL] $caller (${context.id}) init action ${action.event} of $processorId has no channel" }
            null
        } else {
            InitAction(processorId, channel, action.event, action.payload.orEmpty())
        }
    }
}

/**
 * Counts each init action's launch in the data store before the actions run.
 */
fun addDataStoreWaitingInitAction(context: ContextBase, initActions: List<InitAction>) {
    initActions.forEach { context.appGlobal.innerDataStore.addInitActionLaunchCount(it.processorId) }
}

suspend fun runInitActions(context: ContextBase, initActions: List<InitAction>) {
    initActions.forEach { action ->
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] (${context.id}) run init action ${action.event} on ${action.channel}" }
        context.appGlobal.eventEmitter.publish(action.channel, EventPayload(action.event, action.payload))
    }
}

/**
 * Starts the subscribers among [processorIds] and returns [jobs] with their jobs, by
 * processor id; a subscriber already in [jobs] is restarted. A subscriber listens for its
 * "subscribe" events on its channel, or on [channel] when it names none. When one arrives, its
 * payload is mapped with the subscriber's optionMapping (as {"$dp": payload, "$ds": data}) and
 * each of its "publish" actions is handed to [handler], or, without one, published with the
 * mapped payload.
 */
suspend fun getSubscriberMap(
    context: ContextBase,
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    jobs: MutableMap<String, Job>,
    channel: String?,
    scope: CoroutineScope,
    caller: String,
    handler: ((action: DCActionRaw, event: EventPayload, jsonMap: Map<String, Any?>, scope: CoroutineScope) -> Unit)? = null,
): MutableMap<String, Job> {
    val eventEmitter = context.appGlobal.eventEmitter
    processorIds.forEach { processorId ->
        val raw = deps[processorId]?.takeIf { it.type == SUBSCRIBER } ?: return@forEach
        val listenChannel = raw.channelName.ifBlank { channel.orEmpty() }
        val events = raw.subscribe.orEmpty()
        if (listenChannel.isBlank() || events.isEmpty()) return@forEach
        val listener: suspend (EventPayload) -> Unit = { event ->
            val jsonMap = mapSubscriberPayload(context, raw, event)
            raw.publish.orEmpty().forEach { action ->
                val target = action.copy(channel = action.channel.ifBlank { listenChannel })
                if (handler != null) {
                    handler(target, event, jsonMap, scope)
                } else {
                    eventEmitter.publish(target.channel, EventPayload(target.event, jsonMap))
                }
            }
        }
        jobs.remove(processorId)?.cancel()
        // The listener is registered before launch returns; cancelling the job removes it.
        jobs[processorId] = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                eventEmitter.subscribeWithChannel(listenChannel, SubscribeOption(events, "$caller ${context.id}"), listener)
            } finally {
                eventEmitter.unsubscribeWithChannel(listenChannel, listener)
            }
        }
    }
    return jobs
}

private suspend fun mapSubscriberPayload(context: ContextBase, raw: DCProcessorRaw, event: EventPayload): Map<String, Any?> {
    val mapping = raw.optionMapping ?: return event.payload
    val source = JsonObject(mapOf("\$dp" to event.payload.toJsonElement(), "\$ds" to context.appGlobal.dataStore.data))
    val mapped = context.appGlobal.mapper.queriesToJsonElement(source, mapping)
    return mapped as? JsonObject ?: mapOf("data" to mapped)
}

/**
 * Tells the system channel that a unit on [targetChannelName] has run: [eventType] with the
 * channel and the unit's id.
 */
suspend fun publishRunAfterToSystemChannel(context: ContextBase, eventType: String, targetChannelName: String) {
    context.appGlobal.eventEmitter.publish(
        "system",
        EventPayload(eventType, mapOf("channelName" to targetChannelName, "id" to context.id)),
    )
}

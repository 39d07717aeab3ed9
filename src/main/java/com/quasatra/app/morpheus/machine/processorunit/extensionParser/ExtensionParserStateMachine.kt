/*
 * Listens on one channel for a bound trigger event. It combines the event payload with the data
 * store through the mapper, runs the extension script over the held config and republishes the
 * transformed config. An event first passes the duplicate filter in the listener, then is launched
 * into dispatchEvent, translated through eventMap into a ParseExtension action and handled in the
 * Ready state by a fixed sequence of steps that share context.tempMappedData. Initializing
 * subscribes and moves to Ready, and clearEventSubscriber removes that subscription. Component
 * configs are republished as EDIT_CONFIG, while page and route configs go out as ADD_COMPONENT,
 * both with the EditAllConfig path.
 */
package com.quasatra.app.morpheus.machine.processorunit.extensionParser

import com.quasatra.app.morpheus.AudienceInfo
import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.page.PageConfig
import com.quasatra.app.morpheus.machine.infra.publishRunAfterToSystemChannel
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadPageRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadRouteRelatedTypeRaw
import com.quasatra.app.morpheus.model.valueobject.ExecAt
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Structural equality used by the duplicate-event filter. It recurses into maps, lists, pairs and
 * triples and falls back to == for everything else.
 */
private fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a === b) return true
    if (a == null || b == null) return false
    // Maps with the same keys in a different order are considered deep equal.
    if (a is Map<*, *> && b is Map<*, *>) {
        // The key sets must match exactly before values are compared, so a map with an extra key
        // is never equal even if the shared keys agree.
        if(a.keys != b.keys) return false
        return a.keys.all { key -> deepEquals(a[key], b[key]) }
    }
    // Lists are order sensitive: listOf(1, 2) against listOf(2, 1) fails at index 0, while
    // mapOf("a" to listOf(1, 2)) against an equal copy returns true.
    if (a is List<*> && b is List<*>) {
        if(a.size != b.size) return false
        return a.indices.all { deepEquals(a[it], b[it]) }
    }
    // Sets are not recursed into; they rely on their own element equals.
    if (a is Set<*> && b is Set<*>) return a == b
    if (a is Pair<*, *> && b is Pair<*, *>) return deepEquals(a.first, b.first) && deepEquals(a.second, b.second)
    if (a is Triple<*, *, *> && b is Triple<*, *, *>) {
        return deepEquals(a.first, b.first) && deepEquals(a.second, b.second) && deepEquals(a.third, b.third)
    }
    return a == b
}

/**
 * Sent as the path value in both EDIT_CONFIG and ADD_COMPONENT payloads to mark a whole-config
 * replacement rather than a single field edit.
 */
const val EDIT_ALL_CONFIG = "EditAllConfig"

/**
 * Wraps path and data into an ADD_COMPONENT payload on the given channel; page and route results
 * are sent this way.
 */
private suspend fun IEventEmitter.publishAddComponent(channelName: String, path: String, data: JsonElement) {
    DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine publishAddComponent" }
    this.publish(
        channelName, EventPayload(
            "ADD_COMPONENT",
            JsonObject(
                mapOf(
                    "path" to JsonPrimitive(path),
                    "value" to data
                )
            )
        )
    )
}

/**
 * Same shape as publishAddComponent but sends EDIT_CONFIG and adds componentId so the receiver can
 * tell which component to update.
 */
private suspend fun IEventEmitter.publishEditConfig(channelName: String, path: String, value: JsonElement, componentId: String) {
    DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine publishEditConfig" }
    this.publish(
        channelName, EventPayload(
            "EDIT_CONFIG",
            JsonObject(
                mapOf(
                    "path" to JsonPrimitive(path),
                    "value" to value,
                    "componentId" to JsonPrimitive(componentId)
                )
            )
        )
    )
}

/**
 * 익스텐션 스크립트로 config 를 변환하고, 변환된 config 를 대상 채널로 EditAllConfig 이벤트로 발행하는 state machine.
 */
class ExtensionParserStateMachine(
    val context: ExtensionParserContext,
    private val scope: CoroutineScope,
    initialState: ExtensionParserState
) : DCStateMachine<ExtensionParserState, ExtensionParserEvent>(initialState) {

    /**
     * Set only when a binding event exists; stays null otherwise, and the cancel in
     * clearEventSubscriber is then skipped by the safe call.
     */
    private var eventSubscriberJob : Job? = null

    // 이전 이벤트 타입을 저장하기 위한 변수
    private var lastEventType: String = ""
    // 이전 이벤트 payload 를 저장하기 위한 변수
    private var lastEventPayload: Map<String, Any?> = mapOf()


    override val channelName: String
        get() = context.channelName

    /**
     * Maps the bound external event name to the internal name "PARSE_EXTENSION"; filled only in
     * setupEventSubscriber and read by dispatchEvent.
     */
    private val eventMap : MutableMap<String, String> = mutableMapOf()


    /**
     * The returned lambda closes over lastEventType and lastEventPayload, so the filter compares
     * only against the single most recent accepted event, not a history.
     */
    private fun createEventListener(): suspend (EventPayload) -> Unit {
        return { event ->
            DCLogger.log(LogLevel.Debug) {
                "[KERNEL] ExtensionParser StateMachine (${context.id}), hashCode = ${hashCode()} eventListener event = $event and ${event.hashCode()} "
            }

            // 직전과 같은 이벤트 타입 + payload 가 다시 들어오면 중복 처리를 막기 위해 무시한다.
            if (lastEventType == event.type && deepEquals(lastEventPayload, event.payload)) {
                // ignore duplicated event and payload data
                DCLogger.log(LogLevel.Info) {
                    "[KERNEL] ExtensionParser StateMachine (${context.id}), hashCode = ${hashCode()}  lastType == event.type"
                }
            } else {
                // Accepted events replace the stored pair, so A, A, B, A processes the first A, B
                // and the last A, and drops only the second A.
                lastEventType = event.type
                lastEventPayload = event.payload
                // Dispatch runs in its own coroutine so the emitter's listener call returns
                // without waiting for parsing to finish.
                scope.launch {
                    dispatchEvent(event)
                }
            }
        }
    }


    /**
     * 시스템 채널로 익스텐션 파싱 완료(run after) 이벤트를 발행한다.
     */
    suspend fun publishParseExtensionDoneToSystemChannel() {
        // This publish runs even when no mapped data was produced. Its default event type is the
        // target-channel default.
        publishRunAfterToSystemChannel(
            context = context,
            eventType = context.bindParseExtensionAfterEvent ?: "PARSE_EXTENSION_AFTER",
            targetChannelName = context.channelName
        )
    }



    /**
     * 이 state machine 의 채널로 tempMappedData 를 bindParseExtensionAfterEvent 이벤트로 발행한다.
     */
    suspend fun publishParseExtensionDoneToTargetChannel() {
        // Nothing goes to the own channel when mapping produced no data; the system-channel
        // publish that follows still runs.
        if (context.tempMappedData == null) return

        val eventBus = context.appGlobal.eventEmitter
        val targetChannel = channelName
        val eventType = context.bindParseExtensionAfterEvent ?: "PARSE_EXTENSION_AFTER"
        // jsonObject throws if the mapped data is not a JSON object, so the mapping queries are
        // expected to produce an object.
        val payload = context.tempMappedData?.jsonObject?.toMap() ?: mapOf()
        eventBus.publish(targetChannel, EventPayload(eventType, payload) )
    }


    suspend fun setTempMappedData(dataPayload: Map<String, Any?>) {
        // Both the config and the mapping queries are required; without either, tempMappedData
        // stays null and parseExtension will log an error for this event.
        if (context.config == null || context.optionMapping == null) {
            DCLogger.log(LogLevel.Verbose) {
                "[KERNEL] ExtensionParser setTempMappedData exist null, mapping = ${context.optionMapping},config = ${context.config} "
            }
            return
        }
        // $dp: 이벤트 payload, $ds: 데이터스토어 데이터
        val jsonPayload = JsonObject(
            mapOf(
                "\$dp" to dataPayload.toJsonElement(),
                "\$ds" to context.appGlobal.dataStore.data
            )
        )
        // Runs the optionMapping queries against the combined $dp/$ds object; the result becomes
        // the audience input read by parseExtension.
        val mappedResult = context.appGlobal.mapper.queriesToJsonElement(
            jsonPayload,
            context.optionMapping
        )
        // A JsonNull result is treated as no data and is not stored, leaving tempMappedData null.
        if (mappedResult == JsonNull) {
            DCLogger.log(LogLevel.Verbose) {
                "[KERNEL] ExtensionParser setTempMappedData mappedResult is JsonNull"
            }
            return
        }
        context.tempMappedData = mappedResult
    }


    /**
     * ComponentConfig or PageConfig에 대해서, all 까지 이벤트를 발행하지만,
     * tag에 대해서는 하지 않게 된다.
     */
    suspend fun parseExtension() {

        // Reads the config once into a local so the smart casts in the when branches below apply
        // to a stable value.
        val extensionConfig = context.config
        if (context.tempMappedData == null || extensionConfig == null) {
            DCLogger.log(LogLevel.Error) {
                "[KERNEL] ExtensionParser parseExtension tempMappedData or context is null"
            }
        } else {
            // Decides whether the config has any extension to run. For component and route
            // configs, any extension value marked CONFIG_LOAD_AFTER counts and a missing chain
            // gives false. Page configs check only that the extension map is non-empty, and tag
            // configs check isEmpty.
            val existExtension = when(extensionConfig) {
                is ExtensionConfig.ComponentConfigType -> extensionConfig.componentConfig?.component?.extension?.values?.any {
                    it.execAt == ExecAt.CONFIG_LOAD_AFTER
                } ?: false
                is ExtensionConfig.PageConfigType -> when(extensionConfig.pageConfig) {
                    is PageConfig.PageRelatedType -> extensionConfig.pageConfig.value?.page?.extension?.isNotEmpty()
                    is PageConfig.RouteRelatedType -> extensionConfig.pageConfig.value?.page?.extension?.values?.any {
                        it.execAt == ExecAt.CONFIG_LOAD_AFTER
                    } ?: false

                    is PageConfig.PageTagRelatedType -> extensionConfig.pageConfig.value?.page?.extension?.isEmpty()

                    // A missing pageConfig yields true, so the flow continues; the configClassType
                    // step below then finds no config and publishes nothing.
                    null -> true
                }
            }

            // Only an explicit false stops here; a null from the page or tag branches, when the
            // page or extension is missing, lets parsing continue.
            if(existExtension == false) {
                DCLogger.log(LogLevel.Debug) { "[KERNEL] QuasaTraApp extensionRunner existExtension is empty" }
                return
            }

            // memberCollectionIdList is taken from the mapped data and becomes the audience's
            // collection list for the script.
            val data = context.tempMappedData?.jsonObject
            val collectionIds = data?.let{
                it["memberCollectionIdList"]
            }

            val appGlobal = context.appGlobal
            // The JSON array is rendered back to text and decoded as a list of strings, so every
            // element must be a string.
            val memberList = json.decodeFromString(ListSerializer(String.serializer()), collectionIds?.jsonArray.toString())

            val transformedConfig =
                    try {
                        // When no extension script is loaded, let yields null and the method
                        // returns below without publishing anything.
                        appGlobal.extensionRunner.extensionScript?.let {
                            appGlobal.extensionRunner.run(
                                dispatcher = Dispatchers.Default,
                                script = it,
                                runEnv = "CONFIG_LOAD_AFTER",
                                audienceInfo = AudienceInfo(
                                    lang = appGlobal.lang,
                                    memberCollectionIdList = memberList
                                ),
                                config = extensionConfig
                            )
                        }
                    } catch (e: Exception) {
                        // Script failures are logged and turned into null instead of propagating,
                        // so the remaining publish and clear steps in the Ready handler still run.
                        DCLogger.log(LogLevel.Error) { "[KERNEL] QuasaTraApp extensionRunner transformedConfig error = $e" }
                        null
                    }
            DCLogger.log(LogLevel.Debug) { "[KERNEL] (${context.id}) QuasaTraApp extensionRunner transformedConfig result = $transformedConfig"}
            if (transformedConfig == null) {
                DCLogger.log(LogLevel.Debug) { "[KERNEL] QuasaTraApp extensionRunner transformedConfig null" }
                return
            }

            // Picks the raw model object inside the config; its runtime class decides which
            // serializer decodes the transformed config text.
            val configClassType = when(extensionConfig) {
                is ExtensionConfig.ComponentConfigType -> extensionConfig.componentConfig
                is ExtensionConfig.PageConfigType -> when(extensionConfig.pageConfig) {
                    null -> null
                    is PageConfig.PageRelatedType -> extensionConfig.pageConfig.value
                    is PageConfig.RouteRelatedType -> extensionConfig.pageConfig.value
                    is PageConfig.PageTagRelatedType -> extensionConfig.pageConfig.value
                }
            }

            val eventBus = context.appGlobal.eventEmitter
            // The match is on the exact class, so any subclass of the three raw types falls into
            // the else branch and is only logged.
            configClassType?.let { config ->
                when(config::class) {
                    // Page configs are decoded from the script output and sent to the page's
                    // channel as ADD_COMPONENT.
                    DCReadPageRelatedTypeRaw::class -> handlePageRelatedType(
                        eventBus,
                        json.decodeFromString(DCReadPageRelatedTypeRaw.serializer(), transformedConfig)
                    )

                    DCReadRouteRelatedTypeRaw::class -> handleRouteRelatedType(
                        eventBus,
                        json.decodeFromString(DCReadRouteRelatedTypeRaw.serializer(), transformedConfig)
                    )

                    // Component configs are decoded and sent to the component's own channel as
                    // EDIT_CONFIG with its id.
                    DCReadComponentRelatedTypeRaw::class -> handleComponentRelatedType(
                        eventBus,
                        json.decodeFromString(DCReadComponentRelatedTypeRaw.serializer(), transformedConfig)
                    )

                    else -> {
                        DCLogger.log(LogLevel.Debug) {
                            "[KERNEL] Unhandled configClassType: ${config::class.simpleName}"
                        }
                    }
                }
            }


        }
    }
    /**
     * Publishes the whole transformed component config, not only the component part, to the
     * channel named inside that component.
     */
    private suspend fun handleComponentRelatedType(eventEmitter: IEventEmitter, rawConfig : DCReadComponentRelatedTypeRaw) {
        DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleComponentRelatedType" }

        val targetChannel : String? = rawConfig.component?.channelName
        val component = rawConfig.component

        // Both the component and its channelName must be present; otherwise nothing is published
        // and the method ends silently.
        if (component != null && (targetChannel != null)) {
            DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleComponentRelatedType all" }
            // EditAllConfig
            val rawPayload = json.encodeToJsonElement(DCReadComponentRelatedTypeRaw.serializer(), rawConfig)
            // The id tells the receiver on the shared channel which component the EditAllConfig
            // applies to.
            val componentId = component.id

            eventEmitter.publishEditConfig(
                channelName = targetChannel,
                path = EDIT_ALL_CONFIG,
                value = rawPayload,
                componentId = componentId
            )
        }
    }
    /**
     * Wraps the decoded route config in a PageConfig so its channelName can be read. Nothing is
     * sent when that name is null.
     */
    private suspend fun handleRouteRelatedType(eventEmitter: IEventEmitter, typeRaw : DCReadRouteRelatedTypeRaw) {
        DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleRouteRelatedType" }
        // 1. 수정된 정보로 대상 모델을 만든다
        val pageConfig = PageConfig.RouteRelatedType(typeRaw)
        // 2. pageConfig.channelName 이 페이지에 대한 채널명이라 여기로 발행
        pageConfig.channelName?.run {
            DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleRouteRelatedType all" }
            // 3. EditAllConfig 이벤트를 위에서 만든 채널로 발행
            val rawPayload = json.encodeToJsonElement(DCReadRouteRelatedTypeRaw.serializer(), typeRaw)
            // Inside run, this is the page channel name; the payload is the full re-encoded route
            // config.
            eventEmitter.publishAddComponent(
                channelName = this,
                path = EDIT_ALL_CONFIG,
                data = rawPayload
            )
            DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleRouteRelatedType all done" }
        }
    }
    /**
     * Mirrors handleRouteRelatedType for page configs, using the page serializer and the
     * PageRelatedType wrapper.
     */
    private suspend fun handlePageRelatedType(eventEmitter: IEventEmitter, typeRaw : DCReadPageRelatedTypeRaw) {
        DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handlePageRelatedType" }
        // 1. 수정된 정보로 대상 모델을 만든다
        val pageConfig = PageConfig.PageRelatedType(typeRaw)
        // 2. pageConfig.channelName 이 페이지에 대한 채널명이라 여기로 발행
        pageConfig.channelName?.run {
            DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleRouteRelatedType all" }
            // 3. EditAllConfig 이벤트를 위에서 만든 채널로 발행
            val rawPayload = json.encodeToJsonElement(DCReadPageRelatedTypeRaw.serializer(), typeRaw)
            // Inside run, this is the page channel name.
            eventEmitter.publishAddComponent(
                channelName = this,
                path = EDIT_ALL_CONFIG,
                data = rawPayload
            )
            DCLogger.log(LogLevel.Debug) { "[KERNEL] ExtensionParserStateMachine handleRouteRelatedType all done" }
        }
    }

    /**
     * Called from ExtensionParserMachine.onDestroy. It unsubscribes with the same listener
     * instance that was subscribed, so the emitter can match it, then cancels the subscribing
     * coroutine.
     */
    override fun clearEventSubscriber() {
        context.appGlobal.eventEmitter.unsubscribeWithChannel(
            channelName = channelName,
            listener = eventListener
        )

        // Cancels the subscribing coroutine after unsubscribing.
        eventSubscriberJob?.cancel()
    }

    /**
     * Resets per-event data so the next ParseExtension cannot see a previous event's mapping if
     * its own mapping fails.
     */
    fun clearTempMappedData() {
        context.tempMappedData = null
    }

    /**
     * Created once, so subscribe and unsubscribe receive the identical lambda reference. It is
     * declared after the duplicate-filter fields, which are therefore already initialized when it
     * is built.
     */
    private val eventListener: suspend (EventPayload) -> Unit = createEventListener()

    /**
     * Without bindParseExtensionEvent the method returns before subscribing. eventMap then stays
     * empty and the machine sits in Ready without ever receiving a trigger.
     */
    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {

        // Subscribe event listener
        val eventsToSubscribe : MutableList<String> = mutableListOf()

        // bindParseExtensionEvent 를 PARSE_EXTENSION 으로 eventMap 에 등록
        context.bindParseExtensionEvent?.let {
            // Example: a binding of "X" stores "X" -> "PARSE_EXTENSION" and subscribes to "X"
            // only.
            eventMap[it] = "PARSE_EXTENSION"
            eventsToSubscribe.add(it)
        } ?: return

        // The subscription is registered before onEnter returns.
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            eventEmitter.subscribeWithChannel(
                channelName = channelName,
                option = SubscribeOption(
                    targetEvents = eventsToSubscribe,
                    from = "${channelName} ExtenParser SM + ${context.id}"
                ),
                listener = eventListener
            )
        }
    }

    /**
     * Translates a raw bus event into a machine action by looking up its type in eventMap. An
     * unmapped type gives null from the map, and nothing is dispatched unless from resolves it to
     * PARSE_EXTENSION.
     */
    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] ExtensionParserStateMachine (${context.id}) dispatchEvent EventPayload = $event"
        }
        // EventPayload is passed
        val extensionParserEvent = when (ExtensionParserEventType.from(eventMap[event.type])) {
            // The whole bus payload is carried as JSON into the action, and the Ready handler
            // turns it back into a map for mapping.
            ExtensionParserEventType.PARSE_EXTENSION -> ExtensionParserEvent.ParseExtension(
                dataPayload = event.payload.toJsonElement()
            )
            else -> null
        }
        // Events that do not resolve to a known action are dropped without a state change.
        if (extensionParserEvent != null) {
            dispatchEvent(event = extensionParserEvent)
        }
    }

    /**
     * Hands the typed action to the underlying state machine; it is handled only if the current
     * state declares a handler, which here is Ready.
     */
    override suspend fun dispatchEvent(event: ExtensionParserEvent) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] ExtensionParserStateMachine (${context.id}) dispatchEvent $event"
        }
        dispatch(event)
    }

    init {
        // Initializing only wires up the subscription; all parsing happens in Ready.
        spec {
            inState<ExtensionParserState.Initializing> {
                // The subscription is set up before switching to Ready. A trigger that arrives
                // meanwhile is launched into dispatch and is handled only if Ready has been
                // reached.
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    state.override { ExtensionParserState.Ready }
                }
            }

            inState<ExtensionParserState.Ready> {
                // CANCEL_PREVIOUS stops a still-running handler when a new trigger arrives. The
                // steps share tempMappedData, so a cancelled run may leave it set until the new
                // run overwrites or clears it.
                on<ExtensionParserEvent.ParseExtension>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    setTempMappedData(action.dataPayload.jsonObject.toMap())
                    parseExtension()
                    publishParseExtensionDoneToTargetChannel()
                    // Runs on every trigger, including when mapping or the script produced
                    // nothing, so system listeners always get a completion signal.
                    publishParseExtensionDoneToSystemChannel()
                    // Clearing last keeps tempMappedData available for both publishes above and
                    // empty before the next event.
                    clearTempMappedData()
                    state.noChange()
                }
            }

        }
    }
}

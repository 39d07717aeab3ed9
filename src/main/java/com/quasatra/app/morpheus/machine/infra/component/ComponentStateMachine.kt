/*
 * Runs one component through its lifecycle as a FlowRedux-style machine: Initializing hands off to
 * Checking, which goes to ExceedDepth, straight to Ready when a config was handed over, or to
 * Fetching to look it up. All state lives in the shared ComponentContext: config, child machines,
 * processor units and subscriber jobs. Config events reach the machine on the component's channel
 * through eventListener, then dispatchEvent and dispatch, and are handled only in Ready and
 * RefreshOnReady. Each config change encodes the config to JSON, applies the change and decodes it
 * back. Children are built before Ready is set; units and subscribers are spawned on entering
 * Ready.
 */
package com.quasatra.app.morpheus.machine.infra.component

import com.freeletics.flowredux.dsl.ExecutionPolicy
import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.ObjectPath
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.error.ErrorEndpointItem
import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.machine.infra.getSubscriberMap
import com.quasatra.app.morpheus.machine.infra.spawnProcessorUnit
import com.quasatra.app.morpheus.misc.serializetion.getProcessorMap
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.ComponentEvent
import com.quasatra.app.morpheus.model.DCEventUtils
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCDepKind
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.valueobject.ComponentNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Drives one component: it gets its config (handed over, or looked up among the loaded pages),
 * builds its child components, then, once Ready, spawns its processor units and subscribers, and
 * applies config changes sent on the component's channel.
 */
class ComponentStateMachine(
    val context: ComponentContext,
    initialState: ComponentState,
    private val scope: CoroutineScope = appScope,
) : DCStateMachine<ComponentState, ComponentEvent>(initialState) {

    /**
     * Non-null once a subscription was started; setupEventSubscriber checks it so that entering
     * Ready again after RefreshOnReady does not subscribe a second time.
     */
    private var eventSubscriberJob: Job? = null

    /** The edit that moved the component to RefreshOnReady, applied on entering it. */
    @Volatile
    private var pendingEdit: ComponentEvent.EditConfig? = null

    /** One stored instance, so unsubscribe finds it; each event is dispatched in its own coroutine. */
    private val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] ComponentStateMachine (${context.id}) receive event = $event" }
        // The listener returns as soon as the coroutine is launched and never waits for the
        // machine to handle the event.
        scope.launch { dispatchEvent(event) }
    }::invoke

    init {
        spec {
            inState<ComponentState.Initializing> {
                onEnter { InitializingStateHandler(this@ComponentStateMachine)(it) }
            }
            // Depth is checked before the config, so a component past the limit stops even when
            // its config was handed over. Levels 0 to 8 are built; a child at level 9 is the first
            // to go to ExceedDepth.
            inState<ComponentState.Checking> {
                onEnter { state ->
                    when {
                        context.level > MAX_DEPTH -> {
                            DCLogger.log(LogLevel.Warn) { "[KERNEL] component ${context.path} is nested deeper than $MAX_DEPTH" }
                            removeConfigStoreWaitingItem()
                            state.override { ComponentState.ExceedDepth }
                        }
                        // A handed-over config skips Fetching entirely.
                        context.config != null -> {
                            spawnChildComponent()
                            state.override { ComponentState.Ready }
                        }
                        else -> state.override { ComponentState.Fetching }
                    }
                }
            }
            inState<ComponentState.Fetching> {
                onEnter { state ->
                    val config = context.appGlobal.configStore.findComponentConfig(context.componentId)
                    if (config != null) {
                        context.config = config
                        spawnChildComponent()
                        state.override { ComponentState.Ready }
                    } else {
                        // The path leaves the store's waiting items on each end this machine
                        // reaches: here, in ExceedDepth and on entering Ready.
                        removeConfigStoreWaitingItem()
                        val error = ErrorInfo(message = "component ${context.componentId} not found", endpoint = ErrorEndpointItem.ComponentConfig)
                        state.override { ComponentState.Failure(error) }
                    }
                }
            }
            inState<ComponentState.Ready> {
                // Runs on every entry to Ready, including the return from RefreshOnReady. Running
                // units are kept and the subscriber guard stops a second subscription, so nothing
                // is spawned twice.
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    spawnProcessorUnit()
                    spawnSubscriber()
                    removeConfigStoreWaitingItem()
                    state.noChange()
                }
                on<ComponentEvent.InsertConfig>(ExecutionPolicy.ORDERED, InsertConfigHandler(this@ComponentStateMachine)::invoke)
                on<ComponentEvent.DeleteConfig>(ExecutionPolicy.ORDERED, DeleteConfigHandler(this@ComponentStateMachine)::invoke)
                on<ComponentEvent.EditConfig>(ExecutionPolicy.ORDERED) { action, state ->
                    if (action.componentId != context.componentId) {
                        state.noChange()
                    } else {
                        // onEnter of RefreshOnReady receives no action, so the edit is handed over
                        // in this field.
                        pendingEdit = action
                        state.override { ComponentState.RefreshOnReady }
                    }
                }
            }
            inState<ComponentState.RefreshOnReady> {
                onEnter { state ->
                    val edit = pendingEdit
                    pendingEdit = null
                    if (edit != null) EditConfigHandler(this@ComponentStateMachine)(edit, state) else state.override { ComponentState.Ready }
                }
                on<ComponentEvent.EditConfig>(ExecutionPolicy.ORDERED, EditConfigHandler(this@ComponentStateMachine)::invoke)
            }
        }
    }

    /**
     * Empty when there is no config or it names no channel; an empty name means no subscription
     * and no AFTER events.
     */
    override val channelName: String
        get() = context.config?.component?.channelName.orEmpty()

    /**
     * Listens for the config events on the component's channel; a component without a channel
     * listens to nothing. Subscribes once per machine.
     */
    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        // Read once, so the check and the subscription use the same channel even if the config
        // changes in between.
        val channel = channelName
        if (eventSubscriberJob != null || channel.isBlank()) return
        // UNDISPATCHED runs the coroutine up to its first suspension at once, so
        // subscribeWithChannel is entered before this method returns.
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            eventEmitter.subscribeWithChannel(
                channel,
                SubscribeOption(listOf("EDIT_CONFIG", "DELETE_CONFIG", "INSERT_CONFIG"), "component ${context.path}"),
                eventListener,
            )
        }
    }

    override fun clearEventSubscriber() {
        // Unsubscribing works because the same stored listener instance is passed here as in the
        // subscription.
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] ComponentMachine (${context.id}) dispatchEvent EventPayload = $event" }
        // Payloads that createComponentEvent cannot turn into a component event are dropped.
        DCEventUtils.createComponentEvent(event)?.let { dispatchEvent(it) }
    }

    override suspend fun dispatchEvent(event: ComponentEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] ComponentMachine (${context.id}) dispatchEvent $event" }
        dispatch(event)
    }

    fun addConfigStoreWaitingItem() {
        // Keyed by path, the same key the removals in Checking, Fetching and Ready use.
        context.appGlobal.configStore.addWaitingItem(context.path)
    }

    private fun removeConfigStoreWaitingItem() {
        context.appGlobal.configStore.removeWaitingItem(context.path)
    }

    fun addDataStoreWaitingItem() {
        // Counted by componentId, so several placements of one component add to the same count.
        context.appGlobal.innerDataStore.addComponentLaunchCount(context.componentId)
    }

    fun deleteConfig(event: ComponentEvent.DeleteConfig) {
        transformConfig { ObjectPath.delete(it, event.path) }
    }

    fun insertConfig(event: ComponentEvent.InsertConfig) {
        transformConfig { ObjectPath.insert(it, event.path, event.value, event.index) }
    }

    /**
     * Puts [value] at [path] of the config; the path "EditAllConfig" replaces the whole config
     * with [value].
     */
    fun editConfig(path: String, value: Any?) {
        if (path == EDIT_ALL_CONFIG) {
            // Unlike the path edits, this also works when there is no config yet. For example,
            // editConfig("EditAllConfig", map) replaces the config with the decoded map.
            context.config = json.decodeFromJsonElement(DCReadComponentRelatedTypeRaw.serializer(), value.toJsonElement())
        } else {
            transformConfig { ObjectPath.set(it, path, value) }
        }
        DCLogger.log(LogLevel.Debug) { "[KERNEL] ${context.id} component SM editConfig config = ${context.config}" }
    }

    private fun transformConfig(change: (JsonElement) -> JsonElement) {
        // Without a config, delete, insert and path edits do nothing.
        val config = context.config ?: return
        val serializer = DCReadComponentRelatedTypeRaw.serializer()
        // If the changed JSON no longer fits the serializer, decoding throws before the assignment
        // and the old config stays.
        context.config = json.decodeFromJsonElement(serializer, change(json.encodeToJsonElement(serializer, config)))
    }

    /**
     * Spawns the units of the component's processorIds under its path; units already running
     * are kept.
     */
    suspend fun spawnProcessorUnit() {
        val config = context.config ?: return
        val processorIds = config.component?.processorIds ?: return
        spawnProcessorUnit(
            context,
            processorIds,
            getProcessorMap(config.deps),
            context.path,
            context.processorUnitRefs,
            ExtensionConfig.ComponentConfigType(config),
            "ComponentMachine",
        ).forEach { context.processorUnitRefs[it.id] = it.unit }
    }

    /**
     * Starts the subscribers among the component's processorIds; [extra] is added to their
     * subscriber name in the logs.
     */
    suspend fun spawnSubscriber(extra: String = "") {
        val config = context.config ?: return
        val processorIds = config.component?.processorIds ?: return
        getSubscriberMap(
            context,
            processorIds,
            getProcessorMap(config.deps),
            context.subscriberJobs,
            channelName,
            scope,
            "ComponentMachine$extra",
        )
    }

    /**
     * Builds a machine for each component node of the component's template, from the child's
     * entry in the deps. A child whose config is unchanged keeps its machine; former children
     * that are gone are destroyed. Called before Ready is published: the renderer looks the
     * children up when it sees Ready, and a child added after that is never shown.
     */
    suspend fun spawnChildComponent() {
        val config = context.config ?: return
        val deps = config.deps.orEmpty()
        // templateId names a deps entry; its "content" object holds the template's nodes. With
        // content {"a":{"componentId":"c1"},"b":{"text":"x"},"c":{"componentId":"c1"}}, childIds
        // is [c1]: b has no componentId, and the duplicate is dropped.
        val content = (config.component?.templateId?.let { deps[it] } as? JsonObject)?.get("content") as? JsonObject
        val childIds = content?.values.orEmpty()
            .mapNotNull { node -> (node as? JsonObject)?.takeIf { "componentId" in it } }
            .map { json.decodeFromJsonElement(ComponentNode.serializer(), it).componentId }
            .distinct()
        val selfId = config.component?.id ?: context.componentId
        val former = context.childComponentRefs
        val refs = mutableMapOf<String, ComponentMachine>()
        childIds.forEach { childId ->
            val dep = deps[childId]?.takeIf { DCDepKind.of(it) == DCDepKind.COMPONENT } ?: return@forEach
            // The child gets the parent's whole deps, so its own template and grandchildren
            // resolve from the same map.
            val raw = DCReadComponentRelatedTypeRaw(json.decodeFromJsonElement(DCComponentRaw.serializer(), dep), config.deps)
            // Keyed under this component's config id, e.g. "card.button", so the same child id
            // under two parents gives different keys.
            val key = "$selfId.$childId"
            // A former child is kept only when its current config equals the newly decoded one; an
            // edited child gets a new machine one level deeper.
            refs[key] = former[key]?.takeIf { it.context.config == raw } ?: ComponentMachine.create(
                ComponentContext(
                    id = childId,
                    parent = context.path,
                    appGlobal = context.appGlobal,
                    componentRelatedType = raw,
                    level = context.level + 1,
                )
            )
        }
        // Compared by identity, so a former child replaced by a new machine is destroyed too, not
        // only children that are gone.
        former.filter { (key, child) -> refs[key] !== child }.values.forEach { it.onDestroy() }
        // Assigned once, after the loop, so readers of the field see either the whole old map or
        // the whole new one.
        context.childComponentRefs = refs
    }

    suspend fun publishDeleteConfigReady() = publishAfter("DELETE_CONFIG_AFTER")

    suspend fun publishInsertConfigReady() = publishAfter("INSERT_CONFIG_AFTER")

    suspend fun publishEditConfigReady() = publishAfter("EDIT_CONFIG_AFTER")

    private suspend fun publishAfter(type: String) {
        val channel = channelName.ifBlank { return }
        // The payload names the componentId, so listeners on a shared channel can tell which
        // component finished the change.
        context.appGlobal.eventEmitter.publish(channel, EventPayload(type, mapOf("componentId" to context.componentId)))
    }

    private companion object {
        const val EDIT_ALL_CONFIG = "EditAllConfig"

        /** Deeper components are not built; this stops a component that contains itself. */
        const val MAX_DEPTH = 8
    }
}

/*
 * Runs the lifecycle of one page: it resolves the page's config by page id, route path or tag,
 * fetches it, and on reaching Ready sets up processors, subscribers, component machines and init
 * actions. It then applies component and config edits. The spec block in init maps each PageState
 * to enter and event handlers, and most handlers receive this machine, so its public methods are
 * what they work with. All mutable data lives on context (config, error, componentRefs,
 * initActions, subscriberJobs, processorUnitRefs), which these methods read and overwrite in
 * place. Payloads from the event bus arrive on the config's channel, are turned into PageEvents
 * and fed to the machine, and completed edits are announced on the page channel and on the app id
 * channel.
 */
package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.ObjectPath
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.machine.infra.addDataStoreWaitingInitAction
import com.quasatra.app.morpheus.machine.infra.getInitActions
import com.quasatra.app.morpheus.machine.infra.getSubscriberMap
import com.quasatra.app.morpheus.machine.infra.runInitActions
import com.quasatra.app.morpheus.machine.infra.spawnProcessorUnit
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.misc.serializetion.getProcessorMap
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.DCEventUtils
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.PageEvent
import com.quasatra.app.morpheus.model.ScaffoldEventType
import com.quasatra.app.morpheus.model.ScaffoldItemEvent
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadPageRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadRouteRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadTagRelatedTypeRawData
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * State machine for one page, keyed by context.id. It defaults to appScope for every coroutine it
 * launches, and it starts in whatever initialState the caller supplies.
 */
class PageStateMachine(
    val context: PageContext,
    private val scope: CoroutineScope = appScope,
    initialState: PageState
) : DCStateMachine<PageState, PageEvent>(initialState) {

    /**
     * Job of the launch that registered the subscription. Once it is non-null,
     * setupEventSubscriber does nothing again.
     */
    private var eventSubscriberJob: Job? = null
    /** The channel the listener was subscribed on, for clearEventSubscriber. */
    private var subscribedChannelName: String? = null
    /**
     * Assigned exactly once in init. subscribeWithChannel and unsubscribeWithChannel receive this
     * same reference, which is what lets the listener be matched when it is removed.
     */
    private val eventListener: suspend (EventPayload) -> Unit

    init {
        // Each payload is dispatched in its own coroutine, so the emitter callback never waits on
        // the state machine. Nothing here keeps dispatch order equal to arrival order. One stored
        // suspend function, so unsubscribe finds it.
        eventListener = EventListenerAdapter { data ->
            DCLogger.log(LogLevel.Info) { "[KERNEL] PageStateMachine (${context.id}) channelName = ${channelName} receive event = ${data}" }
            scope.launch {
                // Calls the EventPayload overload, which converts the payload to a PageEvent and
                // drops it when no PageEvent matches.
                dispatchEvent(data)
            }
        }::invoke

        // Registered during construction, so the config store counts this page as pending from
        // creation onward. Within this class, the item is removed only at the end of
        // preEntryReady.
        addConfigStoreWaitingItem()

        // Only the failure states, Ready and RefreshOnReady declare event handlers. The other
        // states declare only onEnter, so a PageEvent dispatched while the machine is in one of
        // them is not handled by this spec.
        spec {
            inState<PageState.Initializing> {
                onEnter {
                    InitializingToChecking(it)
                }
            }
            inState<PageState.Checking> {
                onEnter {
                    checkingOnEnter(this@PageStateMachine, it)
                }
            }
            inState<PageState.NoMatch> {
                onEnter {
                    noMatchOnEnter(it)
                }
            }
            inState<PageState.PageRelatedFetching> {
                onEnter {
                    pageRelatedFetchingOnEnter(this@PageStateMachine, it)
                }
            }
            inState<PageState.PageRelatedFailure> {
                // CANCEL_PREVIOUS means a second Refetch arriving while the first handler still
                // runs cancels that first handler, so only the latest refetch completes.
                on<PageEvent.Refetch>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    pageRelatedFailureOnRefetch(state)
                }
            }
            inState<PageState.RouteRelatedFetching> {
                onEnter {
                    routeRelatedFetchingOnEnter(this@PageStateMachine, it)
                }
            }
            // Unlike the page and tag failure states, this state also runs an enter handler before
            // it waits for Refetch.
            inState<PageState.RouteRelatedFailure> {
                onEnter {
                    routeRelatedFailureOnEnter(this@PageStateMachine, it)
                }
                on<PageEvent.Refetch>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    routeRelatedFailureOnRefetch(state)
                }
            }
            inState<PageState.TagRelatedFetching> {
                onEnter {
                    tagRelatedFetchingOnEnter(this@PageStateMachine, it)
                }
            }
            inState<PageState.TagRelatedFailure> {
                on<PageEvent.Refetch>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    tagRelatedFailureOnRefetch(state)
                }
            }
            // AddComponent uses ORDERED, so adds queue up and each one finishes before the next
            // starts. The edit and delete events use CANCEL_PREVIOUS, so a newer event of the same
            // type cancels an older handler that is still running.
            inState<PageState.Ready> {
                onEnter {
                    readyOnEnter(this@PageStateMachine, it)
                }
                on<PageEvent.AddComponent>(ExecutionPolicy.ORDERED) { event, state ->
                    readyOnAddComponent(this@PageStateMachine, event, state)
                }
                on<PageEvent.DeleteComponent>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    readyOnDeleteComponent(this@PageStateMachine, event, state)
                }
                on<PageEvent.EditConfig>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    readyOnEditConfig(this@PageStateMachine, event, state)
                }
                on<PageEvent.DeleteConfig>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    readyOnDeleteConfig(this@PageStateMachine, event, state)
                }
                on<PageEvent.InsertConfig>(ExecutionPolicy.CANCEL_PREVIOUS) { event, state ->
                    readyOnInsertConfig(this@PageStateMachine, event, state)
                }
            }
            // While refreshing, only AddComponent is handled, and it is handled in order. Edits
            // and deletes arriving in this state have no handler here.
            inState<PageState.RefreshOnReady> {
                onEnter {
                    refreshOnReadyOnEnter(this@PageStateMachine, it)
                }
                on<PageEvent.AddComponent>(ExecutionPolicy.ORDERED) { event, state ->
                    refreshOnReadyOnAddComponent(this@PageStateMachine, event, state)
                }
            }
        }
    }


    private fun addConfigStoreWaitingItem() {
        context.appGlobal.configStore.addWaitingItem(context.id)
    }

    /**
     * The two-argument call inside resolves to the imported top-level function rather than to this
     * member, because this member takes no arguments.
     */
    private fun addDataStoreWaitingInitAction() {
        addDataStoreWaitingInitAction(context, context.initActions)
    }

    /**
     * Each context subtype carries its own error field, so the when picks the one to reset.
     */
    fun clearError() {
        when(context) {
            is PageRelatedContext -> context.error = ""
            is RouteRelatedContext -> context.error = ""
            is PageTagRelatedContext -> context.error = ""
        }
    }

    /**
     * When config is null, the safe call leaves it null and nothing changes. The path syntax is
     * whatever ObjectPath accepts.
     */
    fun deleteConfig(path: String) {
        context.config = context.config?.transform { element ->
            ObjectPath.delete(element, path)
        }
    }

    /**
     * With the "EditAllConfig" path the whole config is replaced: value is decoded into the raw
     * type that matches the current config variant, so the variant itself never changes. For
     * example, a RouteRelatedType config decodes value as DCReadRouteRelatedTypeRaw. Any other
     * path sets a single value. If value does not fit the raw type, decodeFromJsonElement throws
     * and config keeps its old value.
     */
    fun editConfig(path: String, value: Any?) {
        if (context.config == null) {
            DCLogger.log(LogLevel.Error) { "[KERNEL] page SM editConfig but config is null" }
            return
        }

        if (path == "EditAllConfig") {
            context.config = when (context.config) {
                is PageConfig.PageRelatedType -> {
                    PageConfig.PageRelatedType(
                        json.decodeFromJsonElement<DCReadPageRelatedTypeRaw>(
                            value.toJsonElement()
                        )
                    )
                }

                is PageConfig.RouteRelatedType -> {
                    PageConfig.RouteRelatedType(
                        json.decodeFromJsonElement<DCReadRouteRelatedTypeRaw>(
                            value.toJsonElement()
                        )
                    )
                }

                is PageConfig.PageTagRelatedType -> {
                    PageConfig.PageTagRelatedType(
                        json.decodeFromJsonElement<DCReadTagRelatedTypeRawData>(
                            value.toJsonElement()
                        )
                    )
                }

                else -> null
            }
        } else {
            // Non-null here because of the early return above.
            context.config = context.config?.transform { element ->
                ObjectPath.set(element, path, value)
            }
        }

        DCLogger.log(LogLevel.Debug) { "[KERNEL]  ${context.id} page component SM on editConfig context.config = ${context.config} " }
    }

    /**
     * Builds a component machine at level 0 whose path joins id and componentId with a dot. For
     * example, id "p1" and componentId "c2" give path "p1.c2". Its appGlobal is shared with this
     * page.
     */
    suspend fun genComponentMachine(
        id: String,
        componentRelatedType: DCReadComponentRelatedTypeRaw,
        componentId: String,
    ): ComponentMachine {
        // The parent and path are built from the id argument, not from context.id.
        val componentContext = ComponentContext(
            parent = id,
            appGlobal = context.appGlobal,
            path = "${id}.${componentId}",
            level = 0,
            id = componentId,
            componentRelatedType = componentRelatedType,
        )
        return ComponentMachine.create(context = componentContext)
    }

    suspend fun getPageRelatedConfig(): DCReadPageRelatedTypeRaw? {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] getPageRelatedConfig" }
        // Returns null without calling the service when the context is not page-related or its
        // pageId is empty.
        val pageId = if (context is PageRelatedContext && context.pageId.isNotEmpty()) {
            context.pageId
        } else {
            return null
        }
        return context.appGlobal.infraService.getPageRelatedConfig(pageId)
    }

    suspend fun getPageTagRelatedConfig(): DCReadTagRelatedTypeRawData? {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] getPageTagRelatedConfig" }
        // Returns null without a service call unless the context is tag-related and the tag is
        // non-empty.
        val tag = if (context is PageTagRelatedContext && context.tag.isNotEmpty()) {
            context.tag
        } else {
            return null
        }
        return context.appGlobal.infraService.getPageByTag(tag)
    }

    suspend fun getRouteRelatedConfig(): DCReadRouteRelatedTypeRaw? {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] getRouteRelatedConfig" }
        // Unlike the page-id and tag getters, an empty path is still sent to the service, together
        // with context.lang.
        val path = if (context is RouteRelatedContext) {
            context.path
        } else {
            return null
        }
        return context.appGlobal.infraService.getRouteRelatedConfig(
            path,
            context.lang
        )
    }

    /**
     * Builds a Hide event for the scaffold item named by context.parent. The flag is sent as the
     * string "true", not as a JSON boolean, inside the "$dp" object.
     */
    fun getTagFailurePayload(): EventPayload {
        return EventPayload(
            ScaffoldItemEvent.Hide.type,
            mapOf(
                "\$dp" to JsonObject(
                    mapOf(
                        "\$isNeedPublishSystemPayload" to JsonPrimitive("true"),
                        "scaffoldItemId" to JsonPrimitive(context.parent)
                    )
                )
            )
        )
    }

    fun hasConfig(): Boolean {
        // A when expression without an else must be exhaustive, so these three cases cover every
        // PageContext subtype.
        return when(context) {
            is PageRelatedContext -> {
                context.config != null
            }
            is RouteRelatedContext -> {
                context.config != null
            }
            is PageTagRelatedContext -> {
                context.config != null
            }
        }
    }

    fun hasPageId(): Boolean {
        return context is PageRelatedContext && context.pageId.isNotEmpty()
    }

    fun hasPath(): Boolean {
        return context is RouteRelatedContext && context.path.isNotEmpty()
    }

    fun hasTag(): Boolean {
        return context is PageTagRelatedContext && context.tag.isNotEmpty()
    }

    fun insertConfig(path: String, value: Any?, index: Int) {
        context.config = context.config?.transform { element ->
            ObjectPath.insert(element, path, value, index)
        }
    }

    /**
     * The order matters. Init actions are computed before they are registered with the data store
     * and run, because both steps read context.initActions. The config-store waiting item is
     * removed last, so the store sees this page as pending until its init actions have run.
     */
    suspend fun preEntryReady() {
        setupEventSubscriber(context.appGlobal.eventEmitter)
        spawnProcessorUnit(context.config)
        spawnSubscriber(context.config)
        updateComponentRefs()
        setInitActions(context.config)
        addDataStoreWaitingInitAction()
        runInitActions()
        removeConfigStoreWaitingItem()
    }

    /**
     * Returns without publishing when config or its channelName is null. Otherwise it notifies the
     * page's own channel first and the app id channel second. The other *_AFTER publishers follow
     * the same pattern.
     */
    suspend fun publishAddComponentReady() {
        val channel = context.config?.channelName ?: return
        context.appGlobal.eventEmitter.publish(
            channel,
            EventPayload("ADD_COMPONENT_AFTER")
        )
        context.appGlobal.eventEmitter.publish(
            context.appGlobal.id,
            EventPayload("ADD_COMPONENT_AFTER")
        )
    }

    /**
     * The explicit casts are needed because context.config is a mutable property, so the when
     * cannot smart-cast it. The nullable serializers turn a null value inside a config into
     * JsonNull, the same result as a null config.
     */
    suspend fun publishContentReady() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] page SM publishContentReady" }
        var data: JsonElement = JsonNull
        when(context.config) {
            is PageConfig.PageRelatedType -> {
                data = json.encodeToJsonElement(DCReadPageRelatedTypeRaw.serializer().nullable, (context.config as PageConfig.PageRelatedType).value)
            }
            is PageConfig.PageTagRelatedType -> {
                data = json.encodeToJsonElement(DCReadTagRelatedTypeRawData.serializer().nullable, (context.config as PageConfig.PageTagRelatedType).value)
            }
            is PageConfig.RouteRelatedType -> {
                data = json.encodeToJsonElement(DCReadRouteRelatedTypeRaw.serializer().nullable, (context.config as PageConfig.RouteRelatedType).value)
            }
            else -> {
                data = JsonNull
            }
        }
        // Goes to context.systemChannel rather than the config channel, so it is sent even when
        // config is null.
        context.appGlobal.eventEmitter.publish(
            context.systemChannel,
            EventPayload(
                "CONTENT_READY",
                mapOf("value" to data)
            )
        )
    }

    /**
     * Same two-channel pattern as publishAddComponentReady, with DELETE_COMPONENT_AFTER.
     */
    suspend fun publishDeleteComponentReady() {
        val channel = context.config?.channelName ?: return
        context.appGlobal.eventEmitter.publish(
            channel,
            EventPayload("DELETE_COMPONENT_AFTER")
        )
        context.appGlobal.eventEmitter.publish(
            context.appGlobal.id,
            EventPayload("DELETE_COMPONENT_AFTER")
        )
    }

    /**
     * Same two-channel pattern, with DELETE_CONFIG_AFTER.
     */
    suspend fun publishDeleteConfigReady() {
        val channel = context.config?.channelName ?: return
        context.appGlobal.eventEmitter.publish(
            channel,
            EventPayload("DELETE_CONFIG_AFTER")
        )
        context.appGlobal.eventEmitter.publish(
            context.appGlobal.id,
            EventPayload("DELETE_CONFIG_AFTER")
        )
    }

    /**
     * Same two-channel pattern, with EDIT_CONFIG_AFTER.
     */
    suspend fun publishEditConfigReady() {
        val channel = context.config?.channelName ?: return
        context.appGlobal.eventEmitter.publish(
            channel,
            EventPayload("EDIT_CONFIG_AFTER")
        )
        context.appGlobal.eventEmitter.publish(
            context.appGlobal.id,
            EventPayload("EDIT_CONFIG_AFTER")
        )
    }

    /**
     * Not suspending: the publishing is launched on scope, so this returns before any message is
     * sent. context.error is read inside the coroutine, when it runs.
     */
    fun publishGetPageRelatedError() {
        scope.launch {
            // Sent only when a timestamp is set, and in that case before the message on the
            // "system" channel.
            context.timestamp?.let {
                context.appGlobal.eventEmitter.publish(
                    it,
                    EventPayload("ERROR", mapOf("error" to context.error))
                )
            }
            context.appGlobal.eventEmitter.publish(
                "system",
                EventPayload("ERROR", mapOf("error" to context.error))
            )
        }

    }

    /**
     * Same two-channel pattern, with INSERT_CONFIG_AFTER.
     */
    suspend fun publishInsertConfigReady() {
        val channel = context.config?.channelName ?: return
        context.appGlobal.eventEmitter.publish(
            channel,
            EventPayload("INSERT_CONFIG_AFTER")
        )
        context.appGlobal.eventEmitter.publish(
            context.appGlobal.id,
            EventPayload("INSERT_CONFIG_AFTER")
        )
    }

    /**
     * Unlike the *_AFTER publishers, READY goes only to the page channel, not to the app id
     * channel.
     */
    suspend fun publishReady() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] page SM publishReady" }
        val channel = context.config?.channelName ?: return
        context.appGlobal.eventEmitter.publish(
            channel,
            EventPayload("READY")
        )
    }

    /**
     * Asks the scaffold channel to create dialogs for this page's parent. dialogTags falls back to
     * an empty list when the route or its tags are null. The publish is launched, not awaited.
     */
    fun publishRouteDialogs(result: DCReadRouteRelatedTypeRaw) {
        scope.launch {
            context.appGlobal.eventEmitter.publish(
                "${context.appGlobal.id}.scaffold",
                EventPayload(
                    "CREATE_BODY_DIALOGS",
                    mapOf(
                        "id" to context.parent,
                        "dialogTags" to (result.route?.tags?: listOf())
                    )
                )
            )
        }
    }

    private fun removeConfigStoreWaitingItem() {
        context.appGlobal.configStore.removeWaitingItem(context.id)
    }

    /**
     * Passes the triggering event to the pageContentFetchAfter action. runFetchError passes null
     * instead.
     */
    fun runFetchAfterSegment(event: PageEvent) {
        context.appGlobal.infraLifecycleAction.pageContentFetchAfter.execute(context, event)

    }

    fun runFetchError() {
        context.appGlobal.infraLifecycleAction.pageContentFetchError.execute(context, null)

    }

    private suspend fun runInitActions() {
        runInitActions(context, context.initActions)
    }

    /**
     * The config store is updated before context.config, and a null result is stored as well. For
     * a route context that receives route config, page meta is also recorded under context.path,
     * holding the page id and route title, either of which may be null.
     */
    fun setConfig(result: PageConfig?) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] result = ${result} page SM setConfig" }
        context.appGlobal.configStore.addPageConfig(context.id, result)
        context.config = result
        if (context is RouteRelatedContext && result is PageConfig.RouteRelatedType) {
            context.appGlobal.putPageMeta(context.path, PageMeta(result.pageRaw?.id, result.value?.route?.title))
        }
    }

    fun setError(error: String) {
        when(context) {
            is PageRelatedContext -> {
                context.error = error
            }
            is RouteRelatedContext -> context.error = error
            is PageTagRelatedContext -> context.error = error
        }
    }

    /**
     * A config that is null or has no preload yields an empty preload list, and the "PageMachine"
     * label goes to getInitActions.
     */
    private suspend fun setInitActions(pageConfig: PageConfig?) {
        val preload = pageConfig?.pageRaw?.preload?: listOf()
        val deps = getProcessorMap(pageConfig?.deps)
        context.initActions = getInitActions(
            context,
            preload,
            deps,
            "PageMachine"
        )
    }

    /**
     * viewType falls back to an empty string when the route has no tracking group. viewFrom is the
     * previous body page's viewType, or null when there is no scaffold machine, no previous page
     * or no tracking meta on it. For example, a previous page with viewType "list" and this route
     * with "detail" give TrackingMeta("detail", "list").
     */
    fun setTrackingMeta(raw: DCReadRouteRelatedTypeRaw) {
        val viewType = raw.route?.groups?.tracking?.viewType ?: ""
        val scaffoldMachine = context.appGlobal.scaffoldMachine
        val scaffoldContext = scaffoldMachine?.context
        val previousPageMachine = scaffoldContext?.getPreviousPageMachine(
            scaffoldContext.bodyRefs
        )
        val previousPageContext = previousPageMachine?.context
        val viewFrom = previousPageContext?.trackingMeta?.viewType
        context.trackingMeta = TrackingMeta(
            viewType = viewType,
            viewFrom = viewFrom
        )
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] PageStateMachine setTrackingMeta viewType ${context.trackingMeta?.viewType} and viewFrom ${context.trackingMeta?.viewFrom}" }
    }

    /**
     * Does nothing when config has no pageRaw or no targetId. Page and tag configs spawn units
     * from the page preload. Route configs spawn from both the route and the page preload.
     */
    private suspend fun spawnProcessorUnit(pageConfig: PageConfig?) {
        val pageRaw = pageConfig?.pageRaw
        if (pageRaw == null) return

        // The member takes one argument, so the calls below with more arguments resolve to the
        // imported top-level function.
        val deps = getProcessorMap(pageConfig.deps)

        val id = pageConfig.targetId?: return
        when(pageConfig) {
            is PageConfig.PageRelatedType -> {
                pageConfig.value?.page?.preload?.let { preload ->
                    val processorUnitRef = spawnProcessorUnit(
                        context,
                        preload,
                        deps,
                        id,
                        context.processorUnitRefs,
                        ExtensionConfig.PageConfigType(
                            context.config
                        ),
                        "PageMachine"
                    )
                    // spawnProcessorUnit skips ids already in processorUnitRefs, so only new
                    // units are put.
                    processorUnitRef.forEach {
                        context.processorUnitRefs.put(it.id, it.unit)
                    }
                }
            }
            is PageConfig.PageTagRelatedType -> {
                pageConfig.value?.page?.preload?.let { preload ->
                    val processorUnitRef = spawnProcessorUnit(
                        context,
                        preload,
                        deps,
                        id,
                        context.processorUnitRefs,
                        ExtensionConfig.PageConfigType(
                            context.config
                        ),
                        "PageMachine"
                    )
                    // Same merge as in the page-related branch, into the shared processorUnitRefs
                    // map.
                    processorUnitRef.forEach {
                        context.processorUnitRefs.put(it.id, it.unit)
                    }
                }
            }
            is PageConfig.RouteRelatedType -> {
                // Route pages spawn units from both preloads, the route preload first. A
                // page-preload unit with the same id as a route one is not spawned again.
                pageConfig.value?.route?.preload?.let { preload ->
                    val processorUnitRef = spawnProcessorUnit(
                        context,
                        preload,
                        deps,
                        id,
                        context.processorUnitRefs,
                        ExtensionConfig.PageConfigType(
                            context.config
                        ),
                        "PageMachinewith RoutePreload"
                    )
                    processorUnitRef.forEach {
                        // Index assignment here and put in the other branches store the unit the
                        // same way.
                        context.processorUnitRefs[it.id] = it.unit
                    }
                }
                pageConfig.value?.page?.preload?.let { preload ->
                    val processorUnitRef = spawnProcessorUnit(
                        context,
                        preload,
                        deps,
                        id,
                        context.processorUnitRefs,
                        ExtensionConfig.PageConfigType(
                            context.config
                        ),
                        "PageMachinewith PagePreload"
                    )
                    processorUnitRef.forEach {
                        context.processorUnitRefs.put(it.id, it.unit)
                    }
                }
            }
        }

    }

    /**
     * Route configs take subscribers only from the route preload, whereas spawnProcessorUnit also
     * spawns units from the page preload. A config without targetId, or without the chosen
     * preload, leaves subscriberJobs unchanged.
     */
    private suspend fun spawnSubscriber(pageConfig: PageConfig?) {
        val deps = getProcessorMap(pageConfig?.deps)
        if(pageConfig == null || pageConfig.targetId == null) return
        val processorIds = when(pageConfig) {
            is PageConfig.PageRelatedType -> pageConfig.value?.page?.preload
            is PageConfig.PageTagRelatedType -> pageConfig.value?.page?.preload
            is PageConfig.RouteRelatedType -> pageConfig.value?.route?.preload
        }?: return

        // The existing subscriberJobs are passed in, and the returned map replaces them.
        context.subscriberJobs = getSubscriberMap(
            context,
            processorIds,
            deps,
            context.subscriberJobs,
            "data",
            scope,
            "PageMachine"
        ) { action, event, jsonMap, scope ->
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] PageStateMachine Subscriber Start action = ${action}, event = ${event} " }
            // The scope used inside this callback is the lambda's own parameter, which shadows the
            // machine's scope.
            val scaffoldMachine = context.appGlobal.scaffoldMachine
            val scaffoldContext = scaffoldMachine?.context
            val currentPageContext =
                scaffoldContext?.getTopPageMachine(
                    scaffoldContext.bodyRefs
                )?.context
            // Actions run only when this page is the top body page. With no scaffold machine,
            // currentPageContext is null, null differs from context.id, and the action is skipped.
            if (currentPageContext?.id != context.id) {
                DCLogger.log(LogLevel.Verbose) { "[KERNEL] getSubscriberMap currentPageId[${currentPageContext?.id}] != context.id[${context.id}]" }
            } else {
                // A PAGE_VIEW event on the tracking channel goes to trackPageView. Every other
                // action goes to handleSubscriberAction, and each runs in its own launched
                // coroutine.
                if (action.channel == "tracking" && action.event == "PAGE_VIEW") {
                    DCLogger.log(LogLevel.Verbose) { "[KERNEL] getSubscriberMap execute tracking PageView event" }
                    scope.launch {
                        trackPageView(this@PageStateMachine, jsonMap, action)
                    }
                } else {
                    scope.launch {
                        handleSubscriberAction(this@PageStateMachine, action, jsonMap)
                    }
                }
            }
        }
    }


    /**
     * Returns early, leaving the existing componentRefs in place, when config or its page section
     * is null. Otherwise it collects component machines on Dispatchers.IO into a fresh map.
     */
    private suspend fun updateComponentRefs() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] page SM updateComponentRefs" }
        val relatedConfig = context.config ?: run {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] page SM updateComponentRefs relatedConfig is null" }
            return
        }
        val pageConfig = when(relatedConfig) {
            is PageConfig.PageRelatedType -> relatedConfig.value?.page
            is PageConfig.RouteRelatedType -> relatedConfig.value?.page
            is PageConfig.PageTagRelatedType -> relatedConfig.value?.page
        } ?: run {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] page SM updateComponentRefs pageConfig is null" }
            return
        }
        val map = mutableMapOf<String, ComponentMachine>()
        withContext(Dispatchers.IO) {
            collectComponentRefs(
                pageConfig.component, this@PageStateMachine,
                relatedConfig, map
            )
        }

        // The whole map is swapped in after collection, so componentRefs is never seen half-filled
        // and refs missing from the new config are dropped.
        context.componentRefs = map
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] page SM updateComponentRefs end" }

    }

    /**
     * Sends eventType.name as the event type to the scaffold channel, with context.parent as the
     * id. The publish is launched, not awaited.
     */
    fun updateRelatedScaffoldItems(eventType: ScaffoldEventType) {
        scope.launch {
            context.appGlobal.eventEmitter.publish(
                "${context.appGlobal.id}.scaffold",
                EventPayload(
                    eventType.name,
                    mapOf("id" to context.parent)
                )
            )
        }
    }

    /**
     * channelName is recomputed from the current config on each read, so this unsubscribes from
     * the channel used at subscribe time, which a later config may have renamed.
     * eventSubscriberJob is cancelled but left non-null, so a later setupEventSubscriber call does
     * nothing.
     */
    override fun clearEventSubscriber() {
        // Falls back to the current channelName when setupEventSubscriber was never called.
        context.appGlobal.eventEmitter.unsubscribeWithChannel(
            subscribedChannelName ?: channelName,
            eventListener
        )
        eventSubscriberJob?.cancel()
    }

    /**
     * Falls back to an empty string when config or its channelName is null. A subscription made
     * before setConfig therefore uses that fallback name.
     */
    override val channelName: String
        get() {
            return context.config?.channelName ?: ""
        }

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] PageMachine setupEventSubscriber (${context.id}) channelName = ${channelName}" }
        // Subscribes at most once per machine, since the job is never reset to null here. The
        // subscription is registered before this returns.
        if (eventSubscriberJob == null) {
            // Stored so that clearEventSubscriber can unsubscribe from this name even after config
            // changes.
            subscribedChannelName = channelName
            eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                eventEmitter.subscribeWithChannel(
                    channelName,
                    SubscribeOption(from = channelName),
                    eventListener
                )
            }
        }
    }

    /**
     * PageEvents for which createPageEvent returns null are dropped after the log line. The
     * lambda's event parameter shadows the payload.
     */
    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] PageMachine (${context.id}) dispatchEvent EventPayload = ${event}" }
        DCEventUtils.createPageEvent(event)?.let { event ->
            dispatchEvent(event)
        }
    }

    /**
     * Hands the event to the state machine, where it is handled only if the current state declares
     * a handler for its type.
     */
    override suspend fun dispatchEvent(event: PageEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] PageMachine dispatchEvent ${event}" }
        dispatch(event)
    }
}

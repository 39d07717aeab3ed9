/*
 * Runs one app through the Initializing, Checking, Fetching, Failure and Ready states, wiring an
 * entry handler or event handlers for each state. Events reach it through channel, system and
 * data-store subscriptions: raw payloads become AppEvents and are dispatched to the spec, while
 * data-store payloads are written straight to the app's data store. getInitConfig loads the init
 * config on the machine's scope and reports the outcome as a GetInitConfigDone or
 * GetInitConfigError event. The remaining methods store that config, copy parts of it into the
 * app-global values and data store, spawn processor units, the scaffold and subscribers, and
 * collect and run init actions. All of their state lives in context and in context.appGlobal,
 * which is shared with other machines.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.error.ErrorEndpointItem
import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.addDataStoreWaitingInitAction
import com.quasatra.app.morpheus.machine.infra.getInitActions
import com.quasatra.app.morpheus.machine.infra.getSubscriberMap
import com.quasatra.app.morpheus.machine.infra.runInitActions
import com.quasatra.app.morpheus.machine.infra.spawnProcessorUnit
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldContext
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldMachine
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldType
import com.quasatra.app.morpheus.model.AppEvent
import com.quasatra.app.morpheus.model.DCEventUtils
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Every coroutine this class starts is launched on scope, which defaults to appScope, so
 * cancelling that scope also stops the subscriptions and the config load.
 */
class AppStateMachine(
    val context: AppContext,
    internal val scope: CoroutineScope = appScope,
    initialState: AppState,
): DCStateMachine<AppState, AppEvent>(initialState = initialState) {

    init {
        // With CANCEL_PREVIOUS, a new event of the same type cancels a handler for that type that
        // is still running instead of queueing behind it. An event with no handler in the current
        // state is not acted on there. Initializing and Checking react only on entry.
        spec {
            inState<AppState.Initializing> {
                onEnter { initializingEnter(this@AppStateMachine, it) }
            }
            inState<AppState.Checking> {
                onEnter { checkingEnter(this@AppStateMachine, it)  }
            }
            // Fetching is the only state that handles the config-load outcomes and generic errors,
            // so GetInitConfigDone or GetInitConfigError arriving in any other state is not
            // handled by this spec.
            inState<AppState.Fetching> {
                onEnter { fetchingEnter(this@AppStateMachine, it) }
                on<AppEvent.Refetch>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = fetchingRefetch(this@AppStateMachine)
                )
                on<AppEvent.GetInitConfigDone>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = fetchingInitConfigDone(this@AppStateMachine)
                )
                on<AppEvent.OnReadyToPublish>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = fetchingOnReadyToPublish()
                )
                on<AppEvent.GetInitConfigError>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = fetchingInitConfigError(this@AppStateMachine)
                )
                on<AppEvent.Error>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = fetchingError(this@AppStateMachine)
                )
            }
            // In Failure, Refetch is the only event handled.
            inState<AppState.Failure> {
                on<AppEvent.Refetch>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = RefetchFromFailure()::invoke
                )
            }
            inState<AppState.Ready> {
                onEnter { ReadyStateEntry(this@AppStateMachine)(it) }
                on<AppEvent.Refetch>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = RefetchFromReady()::invoke
                )
                on<AppEvent.AllResourceReady>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS,
                    handler = AllResourceReadyFromReady()::invoke
                )
            }
        }
    }

    /**
     * Passes the list currently held in context.initActions, so the result depends on whether
     * setInitActions has already replaced it.
     */
    fun addDataStoreWaitingInitAction() {
        addDataStoreWaitingInitAction(this.context, this.context.initActions)
    }

    /**
     * Read on every access, so it always follows the current appGlobal id.
     */
    override val channelName: String
        get() = context.appGlobal.id

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {

        // A blank id skips the channel subscription, but the system subscription below is still
        // started. Each subscription is registered before its launch returns.
        if (channelName.isNotBlank()) {
            channelSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                ChannelEventSubscriber(eventEmitter, this@AppStateMachine).subscribe()
            }
        }

        // Event Subscriber
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            SystemEventSubscriber(eventEmitter, this@AppStateMachine).subscribe()
        }

        // Data-store changes published by the data-store handler units
        dataStoreSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Only data-store events sent from this app's channel name are delivered. They go to
            // dataStoreListener and never pass through the state machine.
            eventEmitter.subscribeWithChannel(DATA_STORE_CHANNEL, SubscribeOption(from = channelName), dataStoreListener)
        }

    }

    private var channelSubscriberJob: Job? = null

    private var eventSubscriberJob: Job? = null

    private var dataStoreSubscriberJob: Job? = null

    /**
     * Unsubscribes from context.appGlobal.eventEmitter, while setupEventSubscriber subscribed to
     * the emitter passed to it, so the two must be the same instance for the listeners to be
     * removed.
     */
    override fun clearEventSubscriber() {
        this.context.appGlobal.eventEmitter.unsubscribeWithChannel(
            channelName, eventListener
        )
        this.context.appGlobal.eventEmitter.unsubscribeWithChannel("system", eventListener)
        this.context.appGlobal.eventEmitter.unsubscribeWithChannel(DATA_STORE_CHANNEL, dataStoreListener)
        channelSubscriberJob?.cancel()
        eventSubscriberJob?.cancel()
        dataStoreSubscriberJob?.cancel()
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] AppMachine (${context.id}) dispatchEvent EventPayload =  $event" }
        // A null result means the payload maps to no AppEvent, and it is dropped after the log
        // line.
        val appEvent = DCEventUtils.createAppEvent(event)
        if (appEvent != null) {
            dispatchEvent(appEvent)
        }
    }

    override suspend fun dispatchEvent(event: AppEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] AppMachine (${context.id}) dispatchEvent $event" }
        dispatch(event)
    }

    internal val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] AppStateMachine (${context.id}) receive event = $event" }
        // Each event is handled in its own coroutine, so the listener returns at once and the
        // emitter does not wait for the handling to finish.
        scope.launch {
            handleReceivedEvent(event)
        }
    }::invoke

    /**
     * Applies the SET_DATA, DELETE_DATA, EMPTY_DATA, INSERT_ARRAY_DATA and PUSH_ARRAY_DATA events
     * of the "dataStore" channel to the app's data store.
     */
    private val dataStoreListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event ->
        applyDataStoreEvent(context.appGlobal.innerDataStore, event)
    }::invoke

    /**
     * The argument is ignored; each call only starts one handlePublishData run on scope.
     */
    private val publishData: (Any) -> Unit = {
        scope.launch {
            handlePublishData()
        }
    }

    // Inject Resource
    suspend fun getInitConfig() {
        // launch returns at once, so getInitConfig finishes before the config is loaded, and the
        // result arrives later as an event.
        try {
            // Only failures in starting the coroutine reach the catch below. Exceptions thrown
            // inside the launched block go to the handler passed to launch, so InitConfigLoader
            // errors must be reported there.
            scope.launch(InitConfigExceptionHandler(this@AppStateMachine)) {
                // A failure in this child coroutine cancels the launched parent and is delivered
                // to InitConfigExceptionHandler, not to the catch below.
                val initConfigRes = async {
                    InitConfigLoader(this@AppStateMachine)()
                }.await()

                DCLogger.log(LogLevel.Verbose) {"[KERNEL] App State machine getInitConfig done and config = $initConfigRes"}

                dispatch(AppEvent.GetInitConfigDone(initConfigRes))
            }
        } catch (e: Exception) {
            dispatch(AppEvent.GetInitConfigError(ErrorInfo.fromDCApi(ErrorEndpointItem.InitConfig, exception = e)))
        }
    }

    /**
     * Writing to the shared config store lets setConfigFromStore later reuse this result without
     * another request.
     */
    fun setConfigByRequest(event: AppEvent.GetInitConfigDone) {
        this.context.appGlobal.configStore.initConfig = event.data
        this.context.config = event.data
    }

    fun setConfigFromStore() {
        this.context.config = this.context.appGlobal.configStore.initConfig
    }

    /**
     * A null config or section clears globalVar, globalStyle, i18nDictionary and i18nSource and
     * passes a null workspace id. Only the domain is left unchanged when it is absent.
     */
    fun updateAppGlobal(data: DCReadInitConfigTypeRaw?) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] App State machine updateAppGlobal" }

        this.context.appGlobal.globalVar = data?.theme?.globalVar
        this.context.appGlobal.globalStyle = data?.theme?.globalStyle
        this.context.appGlobal.i18nDictionary = data?.workspace?.i18nDictionary
        // The theme value takes precedence: if theme.i18nSource is null and the workspace has "x",
        // the result is "x".
        this.context.appGlobal.i18nSource = data?.theme?.i18nSource ?: data?.workspace?.i18nSource
        this.context.appGlobal.setWorkspaceId(data?.workspace?._id)

        // Only the first domain is used, and an empty list leaves the current domain as it is.
        data?.workspace?.domain?.let {
            if (it.isNotEmpty()) {
                this.context.appGlobal.updateDomain(it.first())
            }
        }

    }

    fun updateDataStore(data: DCReadInitConfigTypeRaw?) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] App State machine updateDataStore" }
        // Unlike updateAppGlobal, absent values leave the existing "globalVar" and "domain"
        // entries in place.
        data?.theme?.globalVar?.let {
            this.context.appGlobal.innerDataStore.setData("globalVar", it)
        }
        data?.workspace?.domain?.let {
            if (it.isNotEmpty()) {
                this.context.appGlobal.innerDataStore.setData("domain", it.first())
            }
        }
    }

    /**
     * Each injected hook gets this app's context. The before and init hooks receive null, while
     * the after and error hooks receive the triggering event.
     */
    fun runInjectedFetchBeforeActions() {
        this.context.appGlobal.infraLifecycleAction.initConfigFetchBefore.execute(this.context, null)
    }

    fun runInjectedFetchAfterActions(action: AppEvent.GetInitConfigDone) {
        this.context.appGlobal.infraLifecycleAction.initConfigFetchAfter.execute(this.context, action)
    }

    fun runInjectedFetchErrorActions(action: AppEvent.GetInitConfigError) {
        this.context.appGlobal.infraLifecycleAction.initConfigFetchError.execute(this.context, action)
    }

    fun runInjectInitActions() {
        this.context.appGlobal.infraLifecycleAction.appInit.execute(this.context, null)
    }

    //  Spawn processor
    suspend fun spawnProcessorUnit(initConfig: DCReadInitConfigTypeRaw?) {

        // Does nothing unless the config, its theme and the theme's preload list are all present.
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] start spawnProcessorUnit" }
        if (initConfig == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] fetch init api success but no data" }
            return
        }
        if (initConfig.theme == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] no theme exists, so there is no need to spawn a processor" }
            return
        }
        if (initConfig.theme.preload == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] no preload processor exists, so there is no need to spawn a processor" }
            return
        }

        val processorIds = initConfig.theme.preload
        val depsIds: Map<String, DCProcessorRaw> = initConfig.deps
        val processorUnitRefs = this.context.processorUnitRefs

        // With six arguments, this resolves to the imported top-level spawnProcessorUnit, not to
        // this one-argument member. It receives the current refs and the "global" scope name.
        val processorRefs = spawnProcessorUnit(
            this.context, processorIds, depsIds, "global", processorUnitRefs, caller = "AppMachine"
        )

        for (ref in processorRefs) {
            // Keyed by id; spawnProcessorUnit returns no unit for an id already present.
            this.context.processorUnitRefs[ref.id] = ref.unit
        }

    }

    fun publishFetching() {
        // publishFetching and publishReady keep this app's id in the config store's waiting set
        // from fetching until ready.
        this.context.appGlobal.configStore.addWaitingItem(context.id)
    }

    fun publishReady() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] App State machine publishReady" }
        this.context.appGlobal.configStore.removeWaitingItem(context.id)
        // The empty lambda is only the ignored argument of publishData.
        publishData {}
    }

    suspend fun spawnScaffold(
        data: DCReadInitConfigTypeRaw?
    ) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] spawnScaffold" }
        // The safe call also covers null data, so a missing config and a missing theme take the
        // same early return.
        if (data?.theme == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] no theme exists, so there is no need to spawn scaffold" }
            return
        }

        // The local context shadows the property, so this.context refers to the app's context. For
        // an appGlobal id "app1", the scaffold id is "app1.scaffold".
        val context = ScaffoldContext(
            id = "${this.context.appGlobal.id}.scaffold",
            parent = this.context.id,
            appGlobal = this.context.appGlobal,
            type = ScaffoldType()
        )

        // The new machine is stored both on the app context and on appGlobal, where code holding
        // only appGlobal can reach it.
        this.context.scaffoldRef = ScaffoldMachine.create(context)
        this.context.appGlobal.scaffoldMachine = this.context.scaffoldRef

    }

    // Spawn Subscriber
    suspend fun spawnSubscriber(initConfig: DCReadInitConfigTypeRaw?) {
        // Uses the same three early returns as spawnProcessorUnit, so with no preload list nothing
        // is subscribed.
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] start spawnSubscriber" }

        if (initConfig == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] fetch init api success but no data" }
            return
        }
        if (initConfig.theme == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] no theme exists, so there is no need to spawn a subscriber" }
            return
        }
        if (initConfig.theme.preload == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] no preload processor exists, so there is no need to spawn a subscriber" }
            return
        }

        // The returned map replaces subscriberJobRefs, and the existing map is passed in. The
        // subscriber jobs are started on this machine's scope.
        this.context.subscriberJobRefs = getSubscriberMap(
            this.context,
            initConfig.theme.preload,
            initConfig.deps,
            this.context.subscriberJobRefs,
            null,
            scope,
            "AppMachine"
        )

        DCLogger.log(LogLevel.Verbose) { "[KERNEL] spawnSubscriber End" }

    }

    // Collect the app init actions of the preload processors
    suspend fun setInitActions(initConfig: DCReadInitConfigTypeRaw?) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] App State Machine setInitActions" }
        if (initConfig == null) {
            DCLogger.log(LogLevel.Verbose) { "[KERNEL] fetch init api success but no data" }
            return
        }

        val theme = initConfig.theme
        // A missing theme and a missing preload list both give null here and take the same early
        // return.
        val processorIds = theme?.preload
        if (processorIds == null) {
            DCLogger.log(LogLevel.Verbose) {"[KERNEL] App run init action but no processorIds"}
            return
        }
        val deps = initConfig.deps
        // Replaces the whole list that runInitActions and addDataStoreWaitingInitAction later
        // read, so those calls see the preload actions only after this has run.
        this.context.initActions = getInitActions (
            this.context, processorIds, deps, caller = "AppMachine"
        )
    }

    suspend fun runInitActions() {
        // Runs whatever list context.initActions holds at the moment of the call.
        runInitActions(this.context, this.context.initActions)
    }

}

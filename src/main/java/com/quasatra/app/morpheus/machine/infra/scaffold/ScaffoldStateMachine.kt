/*
 * Runs the scaffold for one app. On entering Initializing, it builds a ScaffoldItemMachine for
 * each configured slot and dialog into the shared ScaffoldContext, subscribes to the app's
 * scaffold channel, publishes READY and moves to Ready. In Ready, payloads from the emitter become
 * ScaffoldEvents. View and dialog events add or remove refs on the context, so every Ready handler
 * returns noChange and the work lives in context mutations. Events arrive through one stored
 * listener that launches a coroutine on scope per payload.
 */
package com.quasatra.app.morpheus.machine.infra.scaffold

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ContentIdType
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemContext
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine
import com.quasatra.app.morpheus.model.DCEventUtils
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.ScaffoldEvent
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * scope defaults to appScope; the subscribe job, the per-event coroutines and both publish calls
 * all launch on it.
 */
class ScaffoldStateMachine(
    val context: ScaffoldContext,
    private val scope: CoroutineScope = appScope,
    initialState: ScaffoldState
) : DCStateMachine<ScaffoldState, ScaffoldEvent>(initialState) {

    /**
     * Null until Initializing's onEnter calls setupEventSubscriber; kept so clearEventSubscriber
     * can cancel it.
     */
    private var eventSubscriberJob: Job? = null

    /**
     * Unsubscribes with the same channelName and the same eventListener instance passed when
     * subscribing, then cancels the job.
     */
    override fun clearEventSubscriber() {
        context.appGlobal.eventEmitter.unsubscribeWithChannel(
            channelName = channelName,
            listener = eventListener
        )
        eventSubscriberJob?.cancel()
    }

    /**
     * For app id "a1" this is "a1.scaffold", the same string publishReady,
     * publishCreateDialogFinish and initScaffold's dialog key build inline.
     */
    override val channelName: String
        get() = context.appGlobal.id + ".scaffold"

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        // 关键：开启异步协程接收事件
        eventSubscriberJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // UNDISPATCHED runs this body on the caller's thread up to its first suspension, so
            // the subscribe call starts before setupEventSubscriber returns, and so before
            // publishReady in onEnter. READY and CREATE_DIALOG_AFTER are not in this list.
            val scaffoldEvents = listOf(
                "CREATE_VIEW",
                "DESTROY_VIEW",
                "CREATE_BODY_DIALOGS",
                "HIDE_BODY_DIALOGS",
                "SHOW_BODY_DIALOGS"
            )
            val subscribeOption = SubscribeOption(
                targetEvents = scaffoldEvents,
                from = channelName
            )
            eventEmitter.subscribeWithChannel(channelName = channelName, option = subscribeOption, listener = eventListener)
        }
    }

    /**
     * Each event is handed to a new coroutine on scope that calls dispatchEvent, so the emitter
     * never waits on the state machine. One stored instance, so unsubscribe finds it.
     */
    private val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { event ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] ScaffoldStateMachine (${context.id}) receive event = $event" }

        // 关键：把事件丢进状态机队列，由状态机顺序处理
        scope.launch {
            // Goes through the payload overload, which drops payloads that cannot be mapped to a
            // ScaffoldEvent.
            dispatchEvent(event)
        }
    }::invoke

    /**
     * eventListener is declared above this block, so it is already initialized when onEnter passes
     * it to subscribeWithChannel.
     */
    init {
        spec {
            inState<ScaffoldState.Initializing> {
                // Order matters: slot refs are built first, then the subscription, then READY, so
                // anyone reacting to READY finds the refs filled. The state becomes Ready only
                // after all three finish.
                onEnter { state ->
                    initScaffold()
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    publishReady()
                    state.override { ScaffoldState.Ready }
                }
            }
            // With CANCEL_PREVIOUS, a new event of the same type cancels that type's handler if it
            // is still running. A second CreateView can therefore abort an unfinished pushView.
            inState<ScaffoldState.Ready> {
                onEnter { state ->
                    state.noChange()
                }

                on<ScaffoldEvent.CreateView>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS
                ) { action, state ->
                    if (action.id.isNullOrBlank()) {
                        // A null or blank id is ignored here. pushView repeats the check for
                        // direct callers.
                        state.noChange()
                    } else {
                        pushView(action)
                        state.noChange()
                    }
                }

                on<ScaffoldEvent.CreateBodyDialogs>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS
                ) { action, state ->
                    if (action.key.isBlank()) {
                        state.noChange()
                    } else {
                        // pushBodyDialog is awaited, so the dialog refs exist before
                        // CREATE_DIALOG_AFTER is launched.
                        pushBodyDialog(action.key, action.dialogTags)
                        publishCreateDialogFinish()
                        state.noChange()
                    }
                }

                on<ScaffoldEvent.HideBodyDialogs>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS
                ) { action, state ->
                    DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldStateMachine - HideBodyDialogs - key = ${action.key}" }
                    // Hide and Show only log. They leave state and context as they are.
                    state.noChange()
                }

                on<ScaffoldEvent.ShowBodyDialogs>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS
                ) { action, state ->
                    DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldStateMachine - ShowBodyDialogs - key = ${action.key}" }
                    state.noChange()
                }

                on<ScaffoldEvent.DestroyView>(
                    executionPolicy = ExecutionPolicy.CANCEL_PREVIOUS
                ) { action, state ->
                    if (action.bodyId.isBlank()) {
                        // A blank bodyId is ignored, because it would build the id "a1.body." for
                        // app "a1".
                        state.noChange()
                    } else {
                        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldStateMachine - DestroyView - bodyId = ${action.bodyId}" }
                        popView(action)
                        state.noChange()
                    }
                }
            }
        }
    }

    /**
     * createScaffoldEvent returning null means the payload has no scaffold meaning. Such payloads
     * are dropped with only the log line above.
     */
    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] ScaffoldMachine (${context.id}) dispatchEvent EventPayload = $event" }
        val action = DCEventUtils.createScaffoldEvent(event)
        if (action != null) {
            dispatchEvent(action)
        }
    }

    /**
     * Hands the typed event to the machine's dispatch.
     */
    override suspend fun dispatchEvent(event: ScaffoldEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] ScaffoldMachine (${context.id}) dispatchEvent $event" }
        dispatch(event)
    }

    /**
     * Every slot and dialog machine is built through this or the same create call in
     * pushBodyDialog. context.appGlobal is shared with each item.
     */
    private suspend fun genScaffoldItemMachine(
        id: String,
        contentIdType: ContentIdType,
        contentId: String
    ): ScaffoldItemMachine {
        return ScaffoldItemMachine.create(
            ScaffoldItemContext(
                id = id,
                appGlobal = context.appGlobal,
                contentIdType = contentIdType,
                contentId = contentId
            )
        )
    }

    /**
     * Each optional slot becomes a machine or stays null, with the id set to the app id plus the
     * slot name, e.g. "a1.drawer". A slot missing from initConfig leaves its ref null.
     */
    private suspend fun initScaffold() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] initScaffold" }
        val initConfig = context.initConfig

        context.drawerRef = initConfig.drawer?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".drawer",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.endDrawerRef = initConfig.endDrawer?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".endDrawer",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.bottomSheetRef = initConfig.bottomSheet?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".bottomSheet",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.modalRef = initConfig.modal?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".modal",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.toastRef = initConfig.toast?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".toast",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.fixNavBarRef = initConfig.fixNavBar?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".fixNavBar",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.appBarRef = initConfig.appBar?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".appBar",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        context.bottomNavBarRef = initConfig.bottomNavBar?.let {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".bottomNavBar",
                contentIdType = ContentIdType.from(it.type),
                contentId = it.id
            )
        }

        // Maps over the dialog map's entries using each value. Every machine gets the same id
        // "a1.dialog". A missing dialog config gives an empty list.
        val dialogRef = initConfig.dialog?.map {
            genScaffoldItemMachine(
                id = context.appGlobal.id + ".dialog",
                contentIdType = ContentIdType.from(it.value.type),
                contentId = it.value.id
            )
        } ?: emptyList()

        // Registered even when empty. Unlike pushBodyDialog and popView, no notifyDialogRefChange
        // follows.
        context.addDialogRef(
            key = context.appGlobal.id + ".scaffold",
            scaffoldItemMachines = dialogRef
        )
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] initScaffold end" }
    }

    /**
     * The publish is launched and not awaited, so onEnter can move to Ready before READY is sent.
     */
    private fun publishReady() {
        scope.launch {
            context.appGlobal.eventEmitter.publish(
                channelName = context.appGlobal.id + ".scaffold",
                event = EventPayload("READY")
            )
        }
    }

    /**
     * Launched like publishReady; the CreateBodyDialogs handler returns without waiting for it.
     */
    private fun publishCreateDialogFinish() {
        scope.launch {
            context.appGlobal.eventEmitter.publish(
                channelName = context.appGlobal.id + ".scaffold",
                event = EventPayload("CREATE_DIALOG_AFTER")
            )
        }
    }

    /**
     * For app "a1" and id "home", the body is registered under "a1.body.home" with the machine
     * from pushViewBody, which also receives this state machine.
     */
    private suspend fun pushView(action: ScaffoldEvent.CreateView) {
        if (action.id.isNullOrBlank()) return
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] pushView bodyId = ${action.id}" }
        val id = context.appGlobal.id + ".body.${action.id}"
        context.addBodyRef(
            id,
            pushViewBody(action, this, id)
        )
    }

    /**
     * Builds the same id as pushView. Dialogs added under a key equal to this id are removed and
     * announced before the body ref itself goes.
     */
    private suspend fun popView(action: ScaffoldEvent.DestroyView) {
        val id = context.appGlobal.id + ".body.${action.bodyId}"
        context.removeDialogRef(id)
        context.notifyDialogRefChange()
        context.removeBodyRef(id)
    }

    /**
     * TagParser decides which tags are dialog tags. Each kept tag becomes a PageTag machine with
     * id "a1.dialog", and the list is stored under key before listeners are notified.
     */
    private suspend fun pushBodyDialog(key: String, dialogTags: List<String>) {
        val tagParser = TagParser()
        val dialogs = tagParser.filterDialogTags(dialogTags).map {
            ScaffoldItemMachine.create(
                ScaffoldItemContext(
                    id = context.appGlobal.id + ".dialog",
                    appGlobal = context.appGlobal,
                    contentIdType = ContentIdType.PageTag,
                    contentId = it
                )
            )
        }
        context.addDialogRef(key, dialogs)
        context.notifyDialogRefChange()
    }
}

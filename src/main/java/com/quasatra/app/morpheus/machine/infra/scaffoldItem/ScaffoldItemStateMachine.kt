/*
 * Runs one scaffold item as a state machine that subscribes to its own event channel, builds its
 * content as a page or component machine, publishes READY and then switches between Visible and
 * Hidden. On creation it passes through Initializing, Checking and Ready without waiting, since
 * each onEnter overrides the state at once. Incoming payloads are filtered, turned into
 * ScaffoldItemEvent values and dispatched. ApplyContent and ApplyRouteContent destroy the current
 * content and build new content without changing the state. All content data lives in the mutable
 * ScaffoldItemContext, through contentId, contentIdType and contentRef.
 */
package com.quasatra.app.morpheus.machine.infra.scaffoldItem

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.app.EventListenerAdapter
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.machine.infra.page.PageMachine
import com.quasatra.app.morpheus.machine.infra.page.PageRelatedContext
import com.quasatra.app.morpheus.machine.infra.page.PageTagRelatedContext
import com.quasatra.app.morpheus.machine.infra.page.RouteRelatedContext
import com.quasatra.app.morpheus.misc.systempayload.SystemPayloadFilter
import com.quasatra.app.morpheus.model.DCEventUtils
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.ScaffoldItemEvent
import com.quasatra.app.morpheus.model.ScaffoldItemEvent.ApplyContent
import com.quasatra.app.morpheus.model.ScaffoldItemEvent.ApplyRouteContent
import com.quasatra.app.morpheus.model.ScaffoldItemEvent.Hide
import com.quasatra.app.morpheus.model.ScaffoldItemEvent.Show
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The scope runs the subscription, each dispatched payload and the READY publish, and defaults to
 * appScope.
 */
class ScaffoldItemStateMachine(
    internal val context: ScaffoldItemContext,
    private val scope: CoroutineScope = appScope,
    initialState: ScaffoldItemState
) : DCStateMachine<ScaffoldItemState, ScaffoldItemEvent>(initialState) {
    /**
     * Holds the coroutine started by setupEventSubscriber; clearEventSubscriber cancels it, and a
     * second setup call without clearing overwrites it.
     */
    private var eventSubscriberJob: Job? = null
    /**
     * Each payload is logged, then checked against this item's context by SystemPayloadFilter
     * before it is dispatched.
     */
    internal val eventListener: suspend (EventPayload) -> Unit = EventListenerAdapter { payload ->
        DCLogger.log(LogLevel.Info) { "[KERNEL] scaffoldItemStateMachine (${context.id}) receive event = $payload" }
        if (SystemPayloadFilter.isPassedInScaffoldItem(payload, context)) {
            // The dispatch runs in a new coroutine on scope, so the emitter never waits on the
            // state machine. Payloads that fail the filter are dropped.
            scope.launch {dispatchEvent(payload)}
        }
    }::invoke

    init {
        spec {
            inState<ScaffoldItemState.Initializing> {
                // The subscription is registered before the machine moves on to Checking.
                onEnter { state ->
                    setupEventSubscriber(context.appGlobal.eventEmitter)
                    // Overriding to Checking runs Checking's onEnter next, which builds the
                    // initial content.
                    state.override { ScaffoldItemState.Checking }
                }
            }

            inState<ScaffoldItemState.Checking> {
                onEnter { state ->
                    spawnContent()
                    state.override { ScaffoldItemState.Ready }
                }
            }

            inState<ScaffoldItemState.Ready> {
                onEnter { state ->
                    publishReady()
                    // For example, an id of "home.body" gives Visible, while "home.sidebar" gives
                    // Hidden.
                    val showItem = isDefaultShowItem()
                    state.override { if (showItem) ScaffoldItemState.Visible else ScaffoldItemState.Hidden }
                }
            }

            inState<ScaffoldItemState.Visible> {
                // Visible only waits for events; it starts no work on entry.
                onEnter { state -> state.noChange() }

                on<ApplyContent>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    destroyContentRef()
                    // The old content is destroyed before the context is overwritten, so the old
                    // contentRef is not lost without onDestroy. With CANCEL_PREVIOUS, a newer
                    // ApplyContent cancels one still building.
                    setContent(action)
                    spawnContent()
                    state.noChange()
                }
                on<ApplyRouteContent>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    destroyContentRef()
                    // applyRouteContent sets the context and builds the page itself so it can pass
                    // lang, so spawnContent is not called here.
                    applyRouteContent(action)
                    state.noChange()
                }
                on<Hide>(ExecutionPolicy.CANCEL_PREVIOUS) { _, state ->
                    state.override { ScaffoldItemState.Hidden }
                }
            }

            inState<ScaffoldItemState.Hidden> {
                onEnter { state -> state.noChange() }

                on<ApplyContent>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    destroyContentRef()
                    // Content is replaced the same way while hidden, and the item stays Hidden
                    // until Show arrives.
                    setContent(action)
                    spawnContent()
                    state.noChange()
                }
                on<ApplyRouteContent>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    destroyContentRef()
                    applyRouteContent(action)
                    state.noChange()
                }
                on<Show>(ExecutionPolicy.CANCEL_PREVIOUS) { _, state ->
                    state.override { ScaffoldItemState.Visible }
                }
            }
        }
    }

    override fun clearEventSubscriber() {
        // This works only because eventListener is a val holding one suspend function, so the same
        // instance is passed to subscribe and to unsubscribe.
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        // The listener is removed from the emitter first, then the coroutine that ran the
        // subscription is cancelled.
        eventSubscriberJob?.cancel()
    }

    /**
     * The item id is both the channel name and the from filter given in SubscribeOption.
     */
    override val channelName: String
        get() = context.id

    override fun setupEventSubscriber(eventEmitter: IEventEmitter) {
        eventSubscriberJob =
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                eventEmitter.subscribeWithChannel(
                    channelName,
                    SubscribeOption(from = channelName),
                    eventListener,
                )
            }
    }

    override suspend fun dispatchEvent(event: ScaffoldItemEvent) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] ScaffoldItemMachine (${context.id}) dispatchEvent $event" }
        dispatch(event)
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] ScaffoldItemMachine (${context.id}) dispatchEvent EventPayload = $event" }
        // Payloads that createScaffoldItemEvent maps to null are ignored without error.
        DCEventUtils.createScaffoldItemEvent(event)?.let {
            dispatchEvent(it)
        }
    }

    // Items whose id names a standard scaffold slot are shown by default.
    internal fun isDefaultShowItem(): Boolean {
        // The pattern is anchored at the start but not at the end. "main.body" and
        // "main.bodyExtra" match. "a.b.body" does not, because \w+ cannot cross the first dot.
        return Regex("^\\w+\\.(appBar|body|bottomNavBar|fixNavBar|dialog)").containsMatchIn(context.id)
    }

    private suspend fun genComponentMachine(
        id: String,
        contentId: String,
    ): ComponentMachine {
        // The parent id is read when this runs, so it uses the contentId just stored. Example: id
        // "home.body" with contentId "c1" gives parent "home.body.c1" and child id
        // "home.body.component".
        val parentId = "${context.id}.${context.contentId}"
        return ComponentMachine.create(
            ComponentContext(
                id = id,
                parent = parentId,
                appGlobal = context.appGlobal,
                componentId = contentId,
            ),
        )
    }

    private suspend fun genPageMachineByPageId(
        id: String,
        contentId: String,
    ): PageMachine {
        val parentId = "${context.id}.${context.contentId}"
        return PageMachine.create(
            PageRelatedContext(
                id = id,
                parent = parentId,
                appGlobal = context.appGlobal,
                pageId = contentId,
            ),
        )
    }

    private suspend fun genPageMachineByPath(
        id: String,
        path: String,
        lang: String? = null,
    ): PageMachine {
        // Unlike the other builders, a path-based page takes the item id alone as its parent,
        // without the contentId.
        val parentId = context.id
        return PageMachine.create(
            RouteRelatedContext(
                id = id,
                parent = parentId,
                appGlobal = context.appGlobal,
                path = path,
                lang = lang,
            ),
        )
    }

    private suspend fun genPageMachineByTag(
        id: String,
        tag: String,
    ): PageMachine {
        val parentId = "${context.id}.${context.contentId}"
        return PageMachine.create(
            PageTagRelatedContext(
                id = id,
                parent = parentId,
                appGlobal = context.appGlobal,
                tag = tag,
            ),
        )
    }




    internal suspend fun applyRouteContent(action: ApplyRouteContent) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem applyRouteContent" }
        // The path is stored with type PagePath, which is the same pair that spawnContent's
        // PagePath branch reads. Only this route also passes lang.
        context.contentIdType = ContentIdType.PagePath
        context.contentId = action.path
        context.contentRef = genPageMachineByPath("${context.id}.page", action.path, action.lang)
    }

    internal fun destroyContentRef() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] destroyContentRef on ApplyContent" }
        // The old content is destroyed. If building the new content then throws, contentRef stays
        // null instead of pointing at the old content.
        context.contentRef?.onDestroy()
        context.contentRef = null
    }


    internal fun publishReady() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem publishReady" }
        // Publishing runs in its own coroutine, so Ready's onEnter does not wait for it, and READY
        // may go out after the state has moved to Visible or Hidden.
        scope.launch {
            context.appGlobal.eventEmitter.publish(
                context.id,
                EventPayload("READY"),
            )
        }
    }



    internal fun setContent(action: ApplyContent) {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] setContent and action = $action" }
        // This only updates the context; the caller must then call spawnContent to build
        // contentRef from it.
        context.contentId = action.item.id
        context.contentIdType = ContentIdType.from(action.item.type)
    }

    internal suspend fun spawnContent() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem spawnContent" }
        val id = context.id
        // A null contentId leaves contentRef as it was, which is null after destroyContentRef.
        val contentId = context.contentId ?: return

        // Each page type builds a child with id "<item id>.page", and a component builds "<item
        // id>.component". Any other type falls to the empty else and builds nothing.
        when (context.contentIdType) {

            ContentIdType.PageId -> {
                DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem spawnContent(by contentId) genPageProcessor id=$id" + " contentId= $contentId" }
                context.contentRef = genPageMachineByPageId("$id.page", contentId)
            }

            ContentIdType.PagePath -> {
                DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem spawnContent(by path) genPageProcessor id=$id" + " path= $contentId" }
                // No lang is passed here, so a page built from a stored path gets the default
                // null.
                context.contentRef = genPageMachineByPath("$id.page", contentId)
            }

            ContentIdType.PageTag -> {
                DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem spawnContent(by tag) genPageProcessor id=$id" + " tag= $contentId" }
                context.contentRef = genPageMachineByTag("$id.page", contentId)
            }

            ContentIdType.ComponentId -> {
                DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem spawnContent genComponentProcessor end id=$id" + " contentId= $contentId" }
                context.contentRef = genComponentMachine("$id.component", contentId)
            }

            else -> {}
        }

        // This is logged for every branch, including the else branch that builds nothing, but not
        // after the early return on a null contentId.
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] ScaffoldItem spawnContent end" }
    }
}

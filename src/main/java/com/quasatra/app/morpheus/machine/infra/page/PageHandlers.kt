package com.quasatra.app.morpheus.machine.infra.page

import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.PageEvent
import com.quasatra.app.morpheus.model.aggregate.DCActionRaw
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCDepKind
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import kotlinx.coroutines.CancellationException

/**
 * Fetches by page id, route path or tag, whichever the context names.
 */
internal fun checkingOnEnter(machine: PageStateMachine, state: State<PageState.Checking>): ChangedState<PageState> =
    when {
        machine.hasPageId() -> state.override { PageState.PageRelatedFetching }
        machine.hasPath() -> state.override { PageState.RouteRelatedFetching }
        machine.hasTag() -> state.override { PageState.TagRelatedFetching }
        else -> state.override { PageState.NoMatch }
    }

internal fun noMatchOnEnter(state: State<PageState.NoMatch>): ChangedState<PageState> {
    DCLogger.log(LogLevel.Warn) { "[KERNEL] page SM names no page id, path or tag" }
    return state.noChange()
}

/**
 * Runs [fetch]; an exception or a missing config is recorded as the context's error and gives
 * null.
 */
private suspend fun <T> PageStateMachine.fetchOrError(what: String, fetch: suspend () -> T?): T? {
    clearError()
    val result = try {
        fetch()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        setError("$what fetch error: $e")
        return null
    }
    if (result == null) setError("$what not found")
    return result
}

/**
 * On success the config is stored, the fetch-after hook runs and the page is set up before it
 * becomes Ready. A failure stores a null config, runs the fetch-error hook and publishes ERROR.
 */
internal suspend fun pageRelatedFetchingOnEnter(
    machine: PageStateMachine,
    state: State<PageState.PageRelatedFetching>,
): ChangedState<PageState> {
    val result = machine.fetchOrError("page") { machine.getPageRelatedConfig() }
    if (result == null) {
        machine.setConfig(null)
        machine.runFetchError()
        machine.publishGetPageRelatedError()
        return state.override { PageState.PageRelatedFailure }
    }
    machine.setConfig(PageConfig.PageRelatedType(result))
    machine.runFetchAfterSegment(PageEvent.GetPageRelatedConfigDone(result))
    machine.preEntryReady()
    return state.override { PageState.Ready }
}

/**
 * Like pageRelatedFetchingOnEnter; a route also records its tracking meta and asks the scaffold
 * for the dialogs its tags name. A failure is reported on entering RouteRelatedFailure.
 */
internal suspend fun routeRelatedFetchingOnEnter(
    machine: PageStateMachine,
    state: State<PageState.RouteRelatedFetching>,
): ChangedState<PageState> {
    val result = machine.fetchOrError("route") { machine.getRouteRelatedConfig() }
    if (result == null) {
        machine.setConfig(null)
        return state.override { PageState.RouteRelatedFailure }
    }
    machine.setConfig(PageConfig.RouteRelatedType(result))
    machine.setTrackingMeta(result)
    machine.runFetchAfterSegment(PageEvent.GetRouteRelatedConfigDone(result))
    machine.preEntryReady()
    machine.publishRouteDialogs(result)
    return state.override { PageState.Ready }
}

internal fun routeRelatedFailureOnEnter(
    machine: PageStateMachine,
    state: State<PageState.RouteRelatedFailure>,
): ChangedState<PageState> {
    machine.runFetchError()
    machine.publishGetPageRelatedError()
    return state.noChange()
}

/**
 * Like pageRelatedFetchingOnEnter; when no page has the tag, the scaffold item showing it is also
 * told to hide.
 */
internal suspend fun tagRelatedFetchingOnEnter(
    machine: PageStateMachine,
    state: State<PageState.TagRelatedFetching>,
): ChangedState<PageState> {
    val result = machine.fetchOrError("tag page") { machine.getPageTagRelatedConfig() }
    if (result == null) {
        machine.setConfig(null)
        machine.runFetchError()
        machine.publishGetPageRelatedError()
        // A tag page's parent is "<item id>.<tag>"; the item listens on its own id.
        val context = machine.context as PageTagRelatedContext
        context.appGlobal.eventEmitter.publish(context.parent.removeSuffix(".${context.tag}"), machine.getTagFailurePayload())
        return state.override { PageState.TagRelatedFailure }
    }
    machine.setConfig(PageConfig.PageTagRelatedType(result))
    machine.runFetchAfterSegment(PageEvent.GetTagRelatedConfigDone(result))
    machine.preEntryReady()
    return state.override { PageState.Ready }
}

internal fun pageRelatedFailureOnRefetch(state: State<PageState.PageRelatedFailure>): ChangedState<PageState> =
    state.override { PageState.PageRelatedFetching }

internal fun routeRelatedFailureOnRefetch(state: State<PageState.RouteRelatedFailure>): ChangedState<PageState> =
    state.override { PageState.RouteRelatedFetching }

internal fun tagRelatedFailureOnRefetch(state: State<PageState.TagRelatedFailure>): ChangedState<PageState> =
    state.override { PageState.TagRelatedFetching }

/**
 * The page was set up before it became Ready; now READY goes to its channel and CONTENT_READY
 * with its config to the system channel.
 */
internal suspend fun readyOnEnter(machine: PageStateMachine, state: State<PageState.Ready>): ChangedState<PageState> {
    machine.publishReady()
    machine.publishContentReady()
    return state.noChange()
}

/**
 * Applies the new component config; the page is rebuilt in RefreshOnReady.
 */
internal fun readyOnAddComponent(
    machine: PageStateMachine,
    event: PageEvent.AddComponent,
    state: State<PageState.Ready>,
): ChangedState<PageState> {
    machine.editConfig(event.path, event.value)
    return state.override { PageState.RefreshOnReady }
}

internal suspend fun readyOnDeleteComponent(
    machine: PageStateMachine,
    event: PageEvent.DeleteComponent,
    state: State<PageState.Ready>,
): ChangedState<PageState> {
    machine.deleteConfig(event.path)
    machine.preEntryReady()
    machine.publishDeleteComponentReady()
    return state.noChange()
}

internal suspend fun readyOnEditConfig(
    machine: PageStateMachine,
    event: PageEvent.EditConfig,
    state: State<PageState.Ready>,
): ChangedState<PageState> {
    machine.editConfig(event.path, event.value)
    machine.publishEditConfigReady()
    return state.noChange()
}

internal suspend fun readyOnDeleteConfig(
    machine: PageStateMachine,
    event: PageEvent.DeleteConfig,
    state: State<PageState.Ready>,
): ChangedState<PageState> {
    machine.deleteConfig(event.path)
    machine.publishDeleteConfigReady()
    return state.noChange()
}

internal suspend fun readyOnInsertConfig(
    machine: PageStateMachine,
    event: PageEvent.InsertConfig,
    state: State<PageState.Ready>,
): ChangedState<PageState> {
    machine.insertConfig(event.path, event.value, event.index)
    machine.publishInsertConfigReady()
    return state.noChange()
}

/**
 * Rebuilds the page from its changed config, publishes ADD_COMPONENT_AFTER and returns to Ready.
 */
internal suspend fun refreshOnReadyOnEnter(
    machine: PageStateMachine,
    state: State<PageState.RefreshOnReady>,
): ChangedState<PageState> {
    machine.preEntryReady()
    machine.publishAddComponentReady()
    return state.override { PageState.Ready }
}

/**
 * A component added while the page is being rebuilt is applied and the page rebuilt again.
 */
internal suspend fun refreshOnReadyOnAddComponent(
    machine: PageStateMachine,
    event: PageEvent.AddComponent,
    state: State<PageState.RefreshOnReady>,
): ChangedState<PageState> {
    machine.editConfig(event.path, event.value)
    machine.preEntryReady()
    machine.publishAddComponentReady()
    return state.override { PageState.Ready }
}

/**
 * Fills [refs] with a machine for each of the page's root [components], keyed
 * "<page id>.<component id>". A component whose config is unchanged keeps its machine; the
 * page's other former components are destroyed.
 */
internal suspend fun collectComponentRefs(
    components: List<String>?,
    machine: PageStateMachine,
    pageConfig: PageConfig,
    refs: MutableMap<String, ComponentMachine>,
) {
    val pageId = pageConfig.targetId ?: machine.context.id
    val deps = pageConfig.deps
    val former = machine.context.componentRefs
    components.orEmpty().forEach { componentId ->
        val dep = deps?.get(componentId)?.takeIf { DCDepKind.of(it) == DCDepKind.COMPONENT } ?: run {
            DCLogger.log(LogLevel.Warn) { "[KERNEL] page ${machine.context.id} has no component $componentId in its deps" }
            return@forEach
        }
        val raw = DCReadComponentRelatedTypeRaw(json.decodeFromJsonElement(DCComponentRaw.serializer(), dep), deps)
        val key = "$pageId.$componentId"
        refs[key] = former[key]?.takeIf { it.context.config == raw }
            ?: machine.genComponentMachine(pageId, raw, componentId)
    }
    former.filter { (key, component) -> refs[key] !== component }.values.forEach { it.onDestroy() }
}

/**
 * Tells tracking that the page was viewed: the subscriber's mapped payload with the page's
 * viewType and viewFrom.
 */
internal suspend fun trackPageView(machine: PageStateMachine, jsonMap: Map<String, Any?>, action: DCActionRaw) {
    val meta = machine.context.trackingMeta
    machine.context.appGlobal.eventEmitter.publish(
        action.channel,
        EventPayload(action.event, jsonMap + mapOf("viewType" to meta?.viewType, "viewFrom" to meta?.viewFrom)),
    )
}

internal suspend fun handleSubscriberAction(machine: PageStateMachine, action: DCActionRaw, jsonMap: Map<String, Any?>) {
    DCLogger.log(LogLevel.Verbose) { "[KERNEL] page ${machine.context.id} subscriber publishes ${action.event} on ${action.channel}" }
    machine.context.appGlobal.eventEmitter.publish(action.channel, EventPayload(action.event, jsonMap))
}

package com.quasatra.app.morpheus.machine.infra.app

import com.freeletics.flowredux.dsl.ChangedState
import com.freeletics.flowredux.dsl.State
import com.quasatra.app.morpheus.core.datastore.IDataStore
import com.quasatra.app.morpheus.error.ErrorEndpointItem
import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.AppEvent
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Starts listening on the app's channel and the system channel, then checks.
 */
internal fun initializingEnter(machine: AppStateMachine, state: State<AppState.Initializing>): ChangedState<AppState> {
    machine.setupEventSubscriber(machine.context.appGlobal.eventEmitter)
    return state.override { AppState.Checking }
}

/**
 * Takes the init config the config store already holds (from an earlier run of the app), so the
 * app has one while the new one is fetched.
 */
internal fun checkingEnter(machine: AppStateMachine, state: State<AppState.Checking>): ChangedState<AppState> {
    machine.setConfigFromStore()
    return state.override { AppState.Fetching }
}

internal suspend fun fetchingEnter(machine: AppStateMachine, state: State<AppState.Fetching>): ChangedState<AppState> {
    machine.publishFetching()
    machine.runInjectedFetchBeforeActions()
    machine.getInitConfig()
    return state.noChange()
}

/**
 * A Refetch while fetching starts the request again.
 */
internal fun fetchingRefetch(
    machine: AppStateMachine,
): suspend (AppEvent.Refetch, State<AppState.Fetching>) -> ChangedState<AppState> = { _, state ->
    machine.getInitConfig()
    state.noChange()
}

/**
 * Sets the app up from the init config: AppGlobal and the data store, the preload processor
 * units and subscribers, the scaffold (a former one is destroyed), the init actions and the
 * injected hooks. Then OnReadyToPublish moves the app to Ready; a failure sends Error.
 */
internal fun fetchingInitConfigDone(
    machine: AppStateMachine,
): suspend (AppEvent.GetInitConfigDone, State<AppState.Fetching>) -> ChangedState<AppState> = { action, state ->
    try {
        val data = action.data
        machine.setConfigByRequest(action)
        machine.updateAppGlobal(data)
        machine.updateDataStore(data)
        machine.spawnProcessorUnit(data)
        machine.spawnSubscriber(data)
        machine.context.scaffoldRef?.onDestroy()
        machine.spawnScaffold(data)
        machine.setInitActions(data)
        machine.addDataStoreWaitingInitAction()
        machine.runInitActions()
        machine.runInjectedFetchAfterActions(action)
        machine.runInjectInitActions()
        machine.scope.launch { machine.dispatch(AppEvent.OnReadyToPublish) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        DCLogger.log(LogLevel.Error) { "[KERNEL] AppStateMachine (${machine.context.id}) set up from init config error: $e" }
        machine.scope.launch { machine.dispatch(AppEvent.Error) }
    }
    state.noChange()
}

internal fun fetchingOnReadyToPublish(): suspend (AppEvent.OnReadyToPublish, State<AppState.Fetching>) -> ChangedState<AppState> =
    { _, state -> state.override { AppState.Ready } }

internal fun fetchingInitConfigError(
    machine: AppStateMachine,
): suspend (AppEvent.GetInitConfigError, State<AppState.Fetching>) -> ChangedState<AppState> = { action, state ->
    DCLogger.log(LogLevel.Error) { "[KERNEL] AppStateMachine (${machine.context.id}) init config error ${action.errorInfo}" }
    machine.runInjectedFetchErrorActions(action)
    state.override { AppState.Failure }
}

internal fun fetchingError(
    machine: AppStateMachine,
): suspend (AppEvent.Error, State<AppState.Fetching>) -> ChangedState<AppState> = { _, state ->
    DCLogger.log(LogLevel.Error) { "[KERNEL] AppStateMachine (${machine.context.id}) failed while fetching" }
    state.override { AppState.Failure }
}

internal suspend fun AppStateMachine.handleReceivedEvent(event: EventPayload) {
    dispatchEvent(event)
}

/**
 * Tells the app's channel that the app is ready.
 */
internal suspend fun AppStateMachine.handlePublishData() {
    context.appGlobal.eventEmitter.publish(channelName, EventPayload("READY", mapOf("id" to context.id)))
}

internal suspend fun handleInitConfigError(machine: AppStateMachine, throwable: Throwable) {
    val exception = throwable as? Exception ?: Exception(throwable)
    machine.dispatch(AppEvent.GetInitConfigError(ErrorInfo.fromDCApi(ErrorEndpointItem.InitConfig, exception)))
}

/** The channel on which data-store handler units publish their data-store changes. */
internal const val DATA_STORE_CHANNEL = "dataStore"

/**
 * Applies one data-store change: its type names the operation, its payload carries "path",
 * "value" and, for INSERT_ARRAY_DATA, "index" (the end when missing).
 */
internal fun applyDataStoreEvent(dataStore: IDataStore, event: EventPayload) {
    val payload = event.payload.toJsonElement() as? JsonObject ?: return
    val path = (payload["path"] as? JsonPrimitive)?.contentOrNull ?: return
    val value = payload["value"] ?: JsonNull
    when (event.type) {
        "SET_DATA" -> dataStore.setData(path, value)
        "DELETE_DATA" -> dataStore.deleteData(path)
        "EMPTY_DATA" -> dataStore.emptyData(path)
        "INSERT_ARRAY_DATA" -> dataStore.insertArrayData(path, value, (payload["index"] as? JsonPrimitive)?.intOrNull ?: Int.MAX_VALUE)
        "PUSH_ARRAY_DATA" -> dataStore.pushArrayData(path, value)
        else -> DCLogger.log(LogLevel.Warn) { "[KERNEL] unknown data-store event ${event.type}" }
    }
}

package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.ServerType
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.machine.infra.app.AppState
import com.quasatra.app.morpheus.machine.infra.page.PageMachine
import com.quasatra.app.morpheus.machine.infra.page.PageState
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.ServerConfig
import com.torlanix.stub.server.ShopServer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass

/** How long a test waits for the engine. */
const val TIMEOUT_MS = 60_000L

private val appCount = AtomicInteger()

/**
 * A QuasaTraApp with a fresh one-word id, pointed at [server].
 */
fun newApp(server: ShopServer): QuasaTraApp =
    QuasaTraApp("shop${appCount.incrementAndGet()}", ServerConfig(ServerType.Development, server.baseUrl))

/** Starts [app] and waits until its app machine is Ready. */
suspend fun QuasaTraApp.startReady() {
    initialize()
    getAppMachine().machineState.awaitValue { it == AppState.Ready }
}

/** Stops [app] and waits until everything it spawned is torn down. */
fun QuasaTraApp.stop() = runBlocking {
    getAppMachine().onDestroy()
}

suspend fun <T> Flow<T>.awaitValue(predicate: (T) -> Boolean): T = withTimeout(TIMEOUT_MS) { first(predicate) }

/** Waits until [value] gives a non-null result. */
suspend fun <T : Any> poll(value: () -> T?): T = withTimeout(TIMEOUT_MS) {
    var result = value()
    while (result == null) {
        delay(20)
        result = value()
    }
    result
}

/** Waits until [page] is Ready. */
suspend fun awaitReady(page: PageMachine) = page.machineState.awaitValue { it == PageState.Ready }

/**
 * Records the events published on a channel of [app]'s event bus from now on.
 */
class ChannelRecorder(private val app: QuasaTraApp, private val channelName: String) {
    private val events = Channel<EventPayload>(Channel.UNLIMITED)
    private val listener: suspend (EventPayload) -> Unit = { events.send(it) }
    private val job: Job = app.appGlobal.eventEmitter.let { emitter ->
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            emitter.subscribeWithChannel(channelName, SubscribeOption(from = "test"), listener)
        }
    }

    /** The next event of [type] on the channel that passes [predicate]. */
    suspend fun next(type: String, predicate: (EventPayload) -> Boolean = { true }): EventPayload = withTimeout(TIMEOUT_MS) {
        var event = events.receive()
        while (event.type != type || !predicate(event)) event = events.receive()
        event
    }

    /** Whether an event of [type] arrives within [millis]. */
    suspend fun arrivesWithin(type: String, millis: Long): Boolean =
        withTimeoutOrNull(millis) { next(type) } != null

    fun close() {
        app.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, listener)
        job.cancel()
    }
}

/** The value at the dot [path] of [app]'s data store, or null. */
fun QuasaTraApp.storeValue(path: String): JsonElement? =
    path.split(".").fold(appGlobal.dataStore.data as JsonElement?) { node, key ->
        when (node) {
            is JsonObject -> node[key]
            is JsonArray -> key.toIntOrNull()?.let { node.getOrNull(it) }
            else -> null
        }
    }

/**
 * Runs the stand-in server for a test class and stops the test's app after each test.
 */
abstract class EngineTest {
    lateinit var app: QuasaTraApp

    @After
    fun stopApp() {
        if (::app.isInitialized) app.stop()
    }

    /** Opens [path] as the top body view, as the UI does, and returns its page once Ready. */
    suspend fun openRoute(viewId: String, path: String): PageMachine {
        app.appGlobal.eventEmitter.publish(
            "${app.appGlobal.id}.scaffold",
            EventPayload("CREATE_VIEW", mapOf("id" to viewId, "type" to "PagePath", "contentId" to path)),
        )
        val page = poll { app.appGlobal.scaffoldMachine?.context?.bodyRefs?.get("${app.appGlobal.id}.body.$viewId")?.context?.contentRef as? PageMachine }
        awaitReady(page)
        return page
    }

    companion object {
        lateinit var server: ShopServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ShopServer().start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }
}

package com.quasatra.app.morpheus

import app.cash.zipline.EngineApi
import app.cash.zipline.Zipline
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

/**
 * A fixed number of Zipline (QuickJS) engines shared by callers. Each engine lives on its own
 * thread and is used only there, and only by one caller at a time. Engines are created on first
 * use.
 */
@OptIn(EngineApi::class)
class ZiplinePool(private val size: Int = DEFAULT_POOL_SIZE) {

    private class Engine(val dispatcher: ExecutorCoroutineDispatcher) {
        private var zipline: Zipline? = null

        /** Must be called on [dispatcher]. */
        fun zipline(): Zipline = zipline ?: Zipline.create(dispatcher).also { zipline = it }
    }

    private val idle = Channel<Engine>(Channel.UNLIMITED).apply {
        repeat(size) { index ->
            trySend(Engine(Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "zipline-pool-$index").apply { isDaemon = true }
            }.asCoroutineDispatcher()))
        }
    }

    /**
     * Runs [block] with an engine borrowed from the pool, on that engine's thread, and gives the
     * engine back afterwards. Waits while every engine is borrowed.
     */
    suspend fun <T> withZipline(block: suspend (Zipline) -> T): T {
        val engine = idle.receive()
        try {
            return withContext(engine.dispatcher) { block(engine.zipline()) }
        } finally {
            idle.send(engine)
        }
    }

    /**
     * Loads the jmespath library [script] into every engine, waiting until each one is free. The
     * library's file expects a CommonJS `exports`, which QuickJS lacks, so it is run inside a
     * function that hands it the global `jmespath` object as `exports`. A null script loads
     * nothing; a script that fails is logged, and the engine stays without it.
     */
    suspend fun initializeAll(script: String?) {
        val engines = List(size) { idle.receive() }
        try {
            if (script == null) return
            val wrapped = "globalThis.jmespath = {};\n(function (exports) {\n$script\n})(globalThis.jmespath);"
            engines.forEach { engine ->
                withContext(engine.dispatcher) {
                    try {
                        engine.zipline().quickJs.evaluate(wrapped, "jmespath.js")
                    } catch (e: Exception) {
                        DCLogger.log(LogLevel.Error) { "[KERNEL] ZiplinePool initializeAll error: $e" }
                    }
                }
            }
        } finally {
            engines.forEach { idle.send(it) }
        }
    }

    companion object {
        private const val DEFAULT_POOL_SIZE = 2
    }
}

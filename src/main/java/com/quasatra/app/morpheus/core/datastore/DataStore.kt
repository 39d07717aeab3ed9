/*
 * Holds the app's state as one JSON tree that changes through path-based writes, which delegate to
 * ObjectPath and then announce the changed path on a shared flow. Each write replaces _data with
 * ObjectPath's result and calls notifyListeners, which emits the path from a coroutine in scope.
 * subscribe starts one collector per key that filters the flow by first path segment and calls the
 * listener; unsubscribe cancels that collector by key. Callers read values back through data or
 * getDataString.
 */
package com.quasatra.app.morpheus.core.datastore

import com.quasatra.app.morpheus.ObjectPath
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.morpheusSerializersModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@OptIn(ExperimentalSerializationApi::class)
class DataStore(internal val scope: CoroutineScope) : IDataStore {
    /**
     * Root of the tree, starting as an empty object and reassigned by every write and by clean.
     */
    private var _data: JsonElement = JsonObject(emptyMap())

    /**
     * Collector jobs indexed by the subscriber's key, so unsubscribe can cancel them.
     */
    private val listenerJobs: MutableMap<String, Job> = mutableMapOf()

    /**
     * Used here only by getDataString to encode the tree.
     */
    private val json: Json = Json {
        this.serializersModule = morpheusSerializersModule
        this.ignoreUnknownKeys = true
        this.explicitNulls = false
        this.encodeDefaults = true
    }

    /**
     * Replay is effectively unbounded, so a subscriber that joins late first receives every path
     * emitted since the store was created, and its listener can fire for writes made before it
     * subscribed.
     */
    private val eventFlow: MutableSharedFlow<DataStoreEventHolder> = MutableSharedFlow(
        replay = Int.MAX_VALUE,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private fun notifyListeners(path: String) {
        DCLogger.log(LogLevel.Debug) {
            "[KERNEL] DataStore notifyListeners path = $path and subscriber size = ${eventFlow.subscriptionCount.value}"
        }

        // The emit runs in its own coroutine, so listeners are called after the write has
        // returned. They receive only the path and must read the value back through data.
        scope.launch {
            eventFlow.emit(DataStoreEventHolder(path))
        }
    }

    override fun addComponentLaunchCount(id: String) {
    }

    override fun addInitActionLaunchCount(id: String) {
    }

    /**
     * Resets the tree without calling notifyListeners, so subscribers are not told that the data
     * changed.
     */
    override fun clean() {
        _data = JsonObject(emptyMap())
    }

    override fun createDataSource(dataSourceName: String) {
        DCLogger.log(LogLevel.Verbose) {
            "[KERNEL] DataStore createDataSource dataSourceName = $dataSourceName"
        }
    }

    override fun deleteData(path: String) {
        // Example: deleteData("user.name") replaces the tree, then any collector whose root is
        // "user" is called with "user.name".
        _data = ObjectPath.delete(_data, path)
        notifyListeners(path)
    }

    override fun emptyData(path: String) {
        _data = ObjectPath.empty(_data, path)
        notifyListeners(path)
    }

    override val data: JsonElement
        get() = _data

    override fun getDataString(): String {
        return this.json.encodeToString(JsonElement.serializer(), data)
    }

    override fun insertArrayData(path: String, value: Any, index: Int) {
        // The index is handled by ObjectPath; listeners receive only the path, not the index.
        _data = ObjectPath.insert(_data, path, value, index)
        notifyListeners(path)
    }

    override fun pushArrayData(path: String, value: Any) {
        _data = ObjectPath.push(_data, path, value)
        notifyListeners(path)
    }

    override fun setData(path: String, value: Any) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] DataStore setData path: $path and value: $value "
        }
        _data = ObjectPath.set(_data, path, value)
        notifyListeners(path)
    }

    override fun subscribe(
        key: String,
        path: String,
        listener: (path: String) -> Unit,
        from: String?
    ) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] DataStore subscribe path: $path, from: $from, listener: ${listener.hashCode()}"
        }
        try {
            // Events are routed by the first segment of the path
            val root = path.split(".").firstOrNull() ?: throw Exception("illegal data store path = $path")
            // Only the first path segment is compared. A subscription to "user.name" also fires
            // for writes to "user.age" or "user".
            // The supervisor is a child of the scope's job, so cancelling the scope stops the
            // collector too; it ends with its collector.
            val supervisor = SupervisorJob(scope.coroutineContext[Job])
            // The collector's context carries an EventIdentifier built from root and from, where
            // from may be null.
            val job = scope.launch(supervisor + EventIdentifier(root, from)) {
                // Each event's path is split and compared with root: with root "user", the event
                // "user.age" matches but "username" does not.
                eventFlow
                    .filter { it.path.split(".").firstOrNull() == root }
                    .collectLatest { listener(it.path) }
            }
            job.invokeOnCompletion { supervisor.complete() }
            listenerJobs[key] = job
        } catch (e: Exception) {
            DCLogger.log(LogLevel.Error) {
                "[KERNEL] DataStore subscribe catch error $e"
            }
        }
    }

    /**
     * Only key selects the job; path and listener are used only in the log line.
     */
    override fun unsubscribe(key: String, path: String, listener: (path: String) -> Unit) {
        DCLogger.log(LogLevel.Info) {
            "[KERNEL] DataStore unsubscribe path: $path, listener: ${listener.hashCode()}"
        }
        // An unknown key does nothing beyond the log.
        listenerJobs[key]?.cancel()
        listenerJobs.remove(key)
    }
}

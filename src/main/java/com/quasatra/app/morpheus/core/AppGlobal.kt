package com.quasatra.app.morpheus.core

import com.quasatra.app.morpheus.ExtensionRunner
import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.core.datastore.DataStore
import com.quasatra.app.morpheus.core.datastore.IDataStore
import com.quasatra.app.morpheus.core.datastore.ReadOnlyDataStore
import com.quasatra.app.morpheus.core.eventbus.EventEmitter
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import kotlinx.coroutines.CoroutineScope

/**
 * What one app's engine shares: its data store, the event bus, the JSON mapper and the extension
 * runner, plus the language and domain it runs with.
 *
 * @param scope runs the data store's notifications and subscriptions.
 */
class AppGlobal(
    val id: String,
    scope: CoroutineScope,
) {
    /** The data store with its writes; others get the read-only [dataStore]. */
    internal val innerDataStore: IDataStore = DataStore(scope)

    val dataStore: ReadOnlyDataStore
        get() = innerDataStore

    /** The process-wide event bus, typed so its debug info can be read. */
    internal val innerEventEmitter: EventEmitter = EventEmitter

    val eventEmitter: IEventEmitter
        get() = innerEventEmitter

    val mapper: JsonPathMapper = JsonPathMapper()

    val extensionRunner: ExtensionRunner = ExtensionRunner()

    var lang: String? = null

    /** The domain the app serves; set by [updateDomain]. */
    var domain: String = ""
        private set

    fun updateDomain(domain: String) {
        this.domain = domain
    }
}

package com.quasatra.app.morpheus.core

import com.quasatra.app.morpheus.ExtensionRunner
import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.core.datastore.DataStore
import com.quasatra.app.morpheus.core.datastore.IDataStore
import com.quasatra.app.morpheus.core.datastore.ReadOnlyDataStore
import com.quasatra.app.morpheus.core.eventbus.EventEmitter
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldMachine
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.ServerConfig
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.CookiesStorage
import kotlinx.coroutines.CoroutineScope
import com.quasatra.app.morpheus.machine.infra.page.PageMeta
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * What one app's engine shares: its data store, the event bus, the JSON mapper and the extension
 * runner, plus the language and domain it runs with.
 *
 * @param scope runs the data store's notifications and subscriptions.
 * @param serverConfig where the DC API is.
 * @param infraLifecycleAction the hooks the app injects into the engine's lifecycle.
 */
class AppGlobal(
    val id: String,
    scope: CoroutineScope,
    serverConfig: ServerConfig = ServerConfig(),
    val infraLifecycleAction: InfraLifecycleAction = InfraLifecycleAction(),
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

    /**
     * The app's configs. When no machine waits for its config any more, ALL_RESOURCE_READY is
     * published on the app's channel.
     */
    val configStore: ConfigStore = ConfigStore {
        scope.launch { eventEmitter.publish(id, EventPayload("ALL_RESOURCE_READY")) }
    }

    /** The theme's and workspace's shared values, as the init config gives them. */
    var globalVar: JsonElement? = null
    var globalStyle: JsonElement? = null
    var i18nDictionary: JsonElement? = null
    var i18nSource: JsonElement? = null

    /** The workspace of the init config; sent along with the DC API requests. */
    @Volatile
    private var workspaceId: String? = null

    fun setWorkspaceId(id: String?) {
        workspaceId = id
    }

    /** Cookies of the app's client; the cookie processor units read and write them too. */
    val cookiesStorage: CookiesStorage = AcceptAllCookiesStorage()

    val infraService: InfraService = InfraService(serverConfig, cookiesStorage, { domain }, { workspaceId })

    private val _pageMetas = MutableStateFlow<Map<String, PageMeta>>(emptyMap())

    /** The meta of every route page loaded so far, by route path. */
    val pageMetas: StateFlow<Map<String, PageMeta>> = _pageMetas

    fun putPageMeta(path: String, meta: PageMeta) {
        _pageMetas.update { it + (path to meta) }
    }

    /** The app's scaffold, once the app machine has spawned it. */
    var scaffoldMachine: ScaffoldMachine? = null
}

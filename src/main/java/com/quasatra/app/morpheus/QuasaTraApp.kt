package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.InfraLifecycleAction
import com.quasatra.app.morpheus.error.ErrorEndpointItem
import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.app.AppContext
import com.quasatra.app.morpheus.machine.infra.app.AppMachine
import com.quasatra.app.morpheus.model.AppEvent
import com.quasatra.app.morpheus.model.ServerConfig
import com.quasatra.app.morpheus.platformevent.PlatformEventCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import com.quasatra.app.morpheus.machine.infra.page.PageMeta
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The DC engine of one app: its [appGlobal] and its app machine, which loads the init config from
 * the DC API at [ServerConfig.baseUrl] and builds the scaffold, pages and components from it.
 *
 * @param appId the app's id; it names the app's channels, so it is one word ("shop", "app1").
 * @param infraLifecycleAction the hooks the app injects into the engine's lifecycle.
 */
class QuasaTraApp(
    appId: String,
    serverConfig: ServerConfig = ServerConfig(),
    infraLifecycleAction: InfraLifecycleAction = InfraLifecycleAction(),
    private val scope: CoroutineScope = appScope,
) {
    val appGlobal: AppGlobal = AppGlobal(appId, scope, serverConfig, infraLifecycleAction)

    /** The app-side actions that the DC pages trigger. */
    val platformEventCenter: PlatformEventCenter = PlatformEventCenter(appGlobal, scope)

    private var appMachine: Deferred<AppMachine>? = null

    /**
     * Asks the DC API whether the shop's DC app is on and where its home page is, before the app
     * machine starts; the answer's domain becomes the app's domain. A failed call gives the info
     * with its [ErrorInfo].
     */
    suspend fun getPreInitialInformation(): DCInitInfo? = try {
        appGlobal.infraService.getPreInitialInfo().also { info -> info.domain?.let { appGlobal.updateDomain(it) } }
    } catch (e: Exception) {
        DCInitInfo(errorInfo = ErrorInfo.fromDCApi(ErrorEndpointItem.PreInitialInfo, e))
    }

    /**
     * Starts the app machine; when it already runs, loads the init config again.
     */
    @Synchronized
    fun initialize() {
        val running = appMachine
        if (running != null) {
            scope.launch { running.await().stateMachine.dispatchEvent(AppEvent.Refetch) }
            return
        }
        appMachine = scope.async {
            val script = QuasaTraApp::class.java.classLoader.getResource(JMESPATH_SCRIPT)?.readText()
            if (script == null) DCLogger.log(LogLevel.Error) { "[KERNEL] QuasaTraApp has no $JMESPATH_SCRIPT; mappings pass their input through" }
            appGlobal.mapper.setJmespathScript(script)
            AppMachine.create(AppContext(appGlobal.id, appGlobal), scope)
        }
    }

    /** The app machine that initialize started. */
    suspend fun getAppMachine(): AppMachine = checkNotNull(appMachine) { "QuasaTraApp is not initialized" }.await()

    /** The meta of the route pages loaded so far, by route path. */
    val routingMap: StateFlow<Map<String, PageMeta>>
        get() = appGlobal.pageMetas

    /** Calls [observer] with the route pages' metas now and whenever one is loaded. */
    fun addPageMetaObserver(observer: (Map<String, PageMeta>) -> Unit) {
        scope.launch { appGlobal.pageMetas.collect { observer(it) } }
    }

    fun getPageMeta(path: String): PageMeta? = appGlobal.pageMetas.value[path]

    /** Whether a debugger is attached to the app, the case in which the debug views may show. */
    fun isDebuggable(): Boolean = getPlatform().isDebugBuild()

    /**
     * Stops the app machine and everything it spawned, and its platform actions; initialize
     * starts a new one.
     */
    @Synchronized
    fun destroy() {
        platformEventCenter.destroy()
        val running = appMachine ?: return
        appMachine = null
        scope.launch { running.await().onDestroy() }
    }

    private companion object {
        /** The jmespath library the JSON mapper runs, from the class path. */
        const val JMESPATH_SCRIPT = "morpheus/jmespath.js"
    }
}

package com.torlanix.quasatra

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.ServerType
import com.quasatra.app.morpheus.debug.DCDebugger
import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.debug.DebuggerStore
import com.quasatra.app.morpheus.model.ServerConfig
import com.torlanix.WelcomePageActivity
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.api.ApiClients
import com.torlanix.data.agatha.AgathaEventData
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.quasatra.domain.preinit.preInitialInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Sets up the shop's Design Cloud app at the launcher and keeps its pre-init info current while the app runs.
 */
object QuasaTraInitializer {
    private const val APP_ID = "shop"

    /**
     * Sets up [app] (by default a new engine against the shop's server) with its pre-init info and sends the
     * engine's debug records to the app-proxy logger. An error of the DC API throws its DisplayCodeException.
     */
    suspend fun initialize(app: QuasaTraApp = newApp()) {
        DebuggerStore.register(object : DCDebugger {
            override fun extract(debugInfo: DebugInfo) = AppProxyLogger.getInstance(null).logDebugInfo(debugInfo)
        })
        QuasaTraAppProvider.setup(app, app.preInitialInfo())
        shareMemberCollections(app)
    }

    /**
     * Gives the DC pages the member's collections (the data store's "member.memberCollectionIdList"), for which their
     * extensions run; a failed call leaves the ones before.
     */
    private suspend fun shareMemberCollections(app: QuasaTraApp) {
        runCatching { MemberCollectionRepo().getMemberCollectionIds() }
            .onSuccess { app.appGlobal.innerDataStore.setData("member.memberCollectionIdList", it) }
    }

    /** The debug menu's DC switch on: sets up [app] again, or a new engine on the DC server [config]. */
    fun initialize(app: QuasaTraApp?, config: ServerConfig) {
        MainScope().launch { runCatching { initialize(app ?: QuasaTraApp(APP_ID, config)) } }
    }

    private fun newApp(): QuasaTraApp {
        val baseUrl = ApiClients.baseUrl()
        // Certificate pinning (Production) only where the server speaks https.
        val type = if (baseUrl.startsWith("https")) ServerType.Production else ServerType.Development
        return QuasaTraApp(APP_ID, ServerConfig(type, baseUrl))
    }

    /**
     * Asks the DC API again for the pre-init info (a change makes the next resume start the launcher over) and the
     * member's collections.
     */
    fun refresh(activity: Activity) {
        val app = runCatching { QuasaTraAppProvider.getQuasaTraApp() }.getOrNull() ?: return
        (activity as LifecycleOwner).lifecycleScope.launch {
            // A failed check changes nothing: the app runs on with what it has.
            runCatching { app.preInitialInfo() }.onSuccess { QuasaTraAppProvider.onPreInitInfoChecked(it) }
            shareMemberCollections(app)
        }
    }

    /** On each resume of a DC screen: starts the launcher over once the DC app changed, else checks it again. */
    fun onActivityResumed(activity: Activity) {
        if (QuasaTraAppProvider.isReinitRequired()) {
            activity.startActivity(
                Intent(activity, WelcomePageActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            )
        } else {
            refresh(activity)
        }
    }
}

/**
 * 記錄 QuasaTra 非例行性錯誤，目前僅處理 api、js engine、event queue 錯誤
 */
internal fun AppProxyLogger.logDebugInfo(debugInfo: DebugInfo) {
    val apiErrorInfo = debugInfo.data.apiErrorInfo
    val jsEngineInfo = debugInfo.data.jsEngineInfo
    val eventQueueInfo = debugInfo.data.eventQueueInfo

    // Only one category is logged per call: an api error takes precedence over a js engine error,
    // which takes precedence over an event queue error. If all three are null, nothing is logged.
    if (apiErrorInfo != null) {
        val payloads = listOf(
            AgathaEventData.create(DebugInfoKey.URL, apiErrorInfo.url),
            AgathaEventData.create(DebugInfoKey.STATUS_CODE, apiErrorInfo.statusCode),
            AgathaEventData.create(DebugInfoKey.MESSAGE, debugInfo.message)
        )
        logApiError(payloads)
    } else if (jsEngineInfo != null) {

        // The message and script payloads come first, followed by one payload per
        // jsEngineInfo.data entry, keyed by that entry's inputKey.
        val payloads = listOf(
            AgathaEventData.create(DebugInfoKey.MESSAGE, debugInfo.message),
            AgathaEventData.create(DebugInfoKey.SCRIPT, jsEngineInfo.scriptName)
        ) + jsEngineInfo.data.map { data ->
            AgathaEventData.create(data.inputKey, data.value)
        }
        logJsEngineError(payloads)
    } else if (eventQueueInfo != null) {
        // Each channel adds one payload keyed by its channelName and holding that channel's
        // actions.
        val payloads = listOf(
            AgathaEventData.create(DebugInfoKey.MESSAGE, debugInfo.message),
            AgathaEventData.create(DebugInfoKey.CHANNEL_COUNT, eventQueueInfo.channelCount),
        ) + eventQueueInfo.channels.map { channel ->
            AgathaEventData.create(channel.channelName, channel.actions)
        }
        logEventQueueError(payloads)
    }
}

internal fun debugInfoDescription(debugInfo: DebugInfo): String {
    return debugInfo.buildDebugDescription()
}

/**
 * Uses the same precedence as logDebugInfo. The error message line is always written first, even
 * when no info is set.
 */
private fun DebugInfo.buildDebugDescription(): String {
    val debugInfo = this
    val builder = StringBuilder()
    builder.append("error message: ${debugInfo.message}")

    val apiErrorInfo = debugInfo.data.apiErrorInfo
    val jsEngineInfo = debugInfo.data.jsEngineInfo
    val eventQueueInfo = debugInfo.data.eventQueueInfo

    if (apiErrorInfo != null) {
        builder.append("\napiError, statusCode: ${apiErrorInfo.statusCode}")
    } else if (jsEngineInfo != null) {
        builder.append("\njsError, script: ${jsEngineInfo.scriptName}")
        jsEngineInfo.data.forEach { data -> builder.append("\n${data.inputKey}: ${data.value}") }
    } else if (eventQueueInfo != null) {
        builder.append("\ninteraction error, channel count: ${eventQueueInfo.channelCount}")
        eventQueueInfo.channels.forEach { channel ->
            builder.append("\nchannel: ${channel.channelName}")
            channel.actions.forEach { action ->
                val eventName = action.eventName
                val payload = action.payload

                builder.append("\n    $eventName, payload: $payload")
            }
        }
    }

    return builder.toString()
}

/**
 * Payload keys shared by the logged events.
 */
private object DebugInfoKey {
    const val URL = "url"
    const val STATUS_CODE = "statusCode"
    const val MESSAGE = "message"
    const val SCRIPT = "script"
    const val CHANNEL_COUNT = "channelCount"
}

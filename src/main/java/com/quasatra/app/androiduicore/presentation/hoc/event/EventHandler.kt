package com.quasatra.app.androiduicore.presentation.hoc.event

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** A tap's event settings: the payload and the tap position, if known. */
data class EventAttr(val actionPayload: JsonObject?, val x: Float?, val y: Float?)

/** Publishes click events (names, settings), then calls back once they are published. */
typealias EventListener = (List<String>?, EventAttr, () -> Unit) -> Unit

/** Publishes nothing, only logs, and calls back. */
val defaultEventListener: EventListener = { names, _, callback ->
    DCLogger.log(LogLevel.Warn) { "[UICORE] no event handler for $names" }
    callback()
}

val LocalEventContext = compositionLocalOf { defaultEventListener }

/**
 * Publishes the click events of the component's elements on the engine's event bus, with the
 * tap's payload. A name is looked up in the component's processor actions
 * ("<channel>.<action>" to an event); else "<channel>.<EVENT>" names the channel and event itself,
 * and a bare "<EVENT>" goes to the component's own channel.
 */
@Composable
fun EventHandler(content: @Composable () -> Unit) {
    val appGlobal = LocalAppGlobal.current
    val component = LocalComponentUIState.current
    val scope = rememberCoroutineScope()
    val listener: EventListener = remember(appGlobal, component) {
        { names, attr, callback ->
            scope.launch {
                names.orEmpty().forEach { name ->
                    val action = component.compiledActions[name]
                    val channel = name.substringBeforeLast('.', component.computeId ?: "")
                    val type = action ?: name.substringAfterLast('.')
                    appGlobal.eventEmitter.publish(channel, EventPayload(type, attr.actionPayload ?: emptyMap()))
                }
                callback()
            }
        }
    }
    CompositionLocalProvider(LocalEventContext provides listener) {
        content()
    }
}

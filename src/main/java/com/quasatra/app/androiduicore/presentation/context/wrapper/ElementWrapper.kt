/*
 * Wraps composable content in a clickable Box that turns clicks into tracked events and href
 * navigation, and passes click context down the tree through composition locals. Each wrapper
 * reads its ancestors' locals, builds one remembered click handler, and publishes its own context,
 * nearest click target, default click behaviour and mode to its children. A click runs the
 * ancestor's default behaviour first, then either fires the named click events and handles the
 * href in their callback, or handles the href directly.
 */
package com.quasatra.app.androiduicore.presentation.context.wrapper

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.quasatra.app.androiduicore.presentation.context.LocalMode
import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.modifier.dcClick
import com.quasatra.app.androiduicore.presentation.context.wrapper.modifier.rememberDebugLongClick
import com.quasatra.app.androiduicore.presentation.hoc.event.LocalEventContext
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalAnchorListener
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.json
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

/**
 * A null value means no ancestor supplied a click behaviour to run before a descendant's click is
 * handled.
 */
val LocalDefaultClickBehavior = compositionLocalOf<(suspend () -> Unit)?> {
    null
}

/**
 * There is no usable default, so reading this outside any provider throws.
 */
val LocalElementWrapperContext =
    compositionLocalOf<ElementWrapperContext> { throw IllegalStateException("LocalElementWrapperContext error") }

/**
 * This also throws without a provider, which matters when a wrapper with neither click events nor
 * href reads it to inherit its ancestor's value.
 */
val LocalElementNearestClickEvent = compositionLocalOf<ElementNearestClick?> { throw IllegalStateException("LocalElementNearestClickEvent error")}

val defaultElementNearestClickEvent = null

val defaultElementWrapperContext = ElementWrapperContext(null, "", null, null)

@Composable
fun ElementWrapper(
    context: ElementWrapperContext = defaultElementWrapperContext,
    onClick: (suspend () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val eventClickHandler = LocalEventContext.current
    val componentUIState = LocalComponentUIState.current
    val anchorListener = LocalAnchorListener.current
    val navigationContext = LocalNavigationContext.current
    val scope = rememberCoroutineScope()
    val defaultClickBehaviorOrNull = LocalDefaultClickBehavior.current

    // The remember has no keys, so the lambda keeps the scope and local values captured on first
    // composition even if they later change.
    val clickHandler: (ElementWrapperContext) -> Job = remember {
        { eventWrapperContext: ElementWrapperContext ->
            DCLogger.log(LogLevel.Verbose) {
                "[UICORE] ElementWrapperContextProvider clickHandler receive = $eventWrapperContext and localComponentUIState.componentNameSpace = ${componentUIState.componentNameSpace}"
            }
            // The job runs in the composition-bound scope and is cancelled if this wrapper leaves
            // composition.
            scope.launch {
                // This is the ancestor's behaviour, not this wrapper's onClick, so an onClick only
                // runs when a descendant wrapper is clicked.
                defaultClickBehaviorOrNull?.invoke()
                val eventNames = eventWrapperContext.event?.clickEvents
                // Only null skips event triggering; an empty list still goes through
                // triggerClickEvent.
                if (eventNames != null) {
                    val eventTrackingData = WrapperUtils.getTrackingData(componentUIState.componentNameSpace, eventWrapperContext.hrefValue)
                    // A model that does not encode to a JSON object, such as null, contributes an
                    // empty object.
                    val eventSource = json.encodeToJsonElement(eventWrapperContext.model) as? JsonObject ?: JsonObject(emptyMap())
                    // Later maps win on duplicate keys: if tracking data has "a":1 and the model
                    // has "a":2, the payload holds "a":2.
                    val eventPayload = JsonObject(eventTrackingData.toMap() + (eventWrapperContext.event?.actionPayload?.toMap() ?: emptyMap()) + eventSource.toMap())

                    // Href handling waits for the callback and runs in a fresh coroutine on the
                    // same scope.
                    WrapperUtils.triggerClickEvent(eventClickHandler, eventNames, eventPayload) {
                        DCLogger.log(LogLevel.Verbose) { "[UICORE] ElementWrapper after triggerClickEvent callback " }
                        scope.launch {
                            val href = eventWrapperContext.hrefValue
                            WrapperUtils.handleHref(href ?: "", anchorListener, navigationContext)
                        }
                    }
                } else {
                    // A missing href is passed as an empty string.
                    WrapperUtils.handleHref(eventWrapperContext.hrefValue ?: "", anchorListener, navigationContext)
                }
            }
        }
    }

    // Children inherit this wrapper's onClick, or the ancestor's behaviour when onClick is null.
    val defaultClickBehavior = onClick ?: LocalDefaultClickBehavior.current

    run {
        val event = context.event
        val eventNames = event?.clickEvents
        val href = context.hrefValue

        // A wrapper with click events, or with a non-empty href, becomes the nearest click target
        // for its subtree; otherwise the ancestor's target is passed through.
        val elementNearestClickEvent = if (event == null || eventNames.isNullOrEmpty()) {
            if (href.isNullOrEmpty() || href.length <= 0) {
                // 当前没有 click 事件，或找不到 click 事件，就向上找到第一个 ancestor 的 click 事件
                LocalElementNearestClickEvent.current
            } else {
                // 有 href
                val nearestClickContent = remember<suspend () -> Unit>(context) {
                    { clickHandler(context) }
                }
                ElementNearestClick(context, nearestClickContent)
            }
        } else {
            // 有 click 事件
            val nearestClickContent = remember<suspend () -> Unit>(context) {
                { clickHandler(context) }
            }
            ElementNearestClick(context, nearestClickContent)
        }

        CompositionLocalProvider(
            LocalElementWrapperContext provides context,
            LocalElementNearestClickEvent provides elementNearestClickEvent,
        ) {

            val debugOnLongClick = rememberDebugLongClick()
            // The returned Job is not used; the long click calls the remembered debug action.
            val modifier = Modifier.dcClick(eventNames, href, { debugOnLongClick() }) {
                clickHandler(context)
            }

            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // Children see this wrapper's click behaviour and the model's mode, or a null mode
                // when the model is null.
                CompositionLocalProvider(
                    LocalDefaultClickBehavior provides defaultClickBehavior,
                    LocalMode provides context.model?.mode
                ) {
                    content()
                }
            }
        }
    }
}

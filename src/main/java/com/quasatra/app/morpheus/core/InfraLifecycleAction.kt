package com.quasatra.app.morpheus.core

import com.quasatra.app.morpheus.machine.ContextBase

/**
 * The hooks the app injects into the engine's lifecycle. Each is told the machine's context and
 * the event at hand (null where there is none).
 */
class InfraLifecycleAction(
    val initConfigFetchBefore: LifecycleAction = LifecycleAction(),
    val initConfigFetchAfter: LifecycleAction = LifecycleAction(),
    val initConfigFetchError: LifecycleAction = LifecycleAction(),
    val appInit: LifecycleAction = LifecycleAction(),
    val pageContentFetchAfter: LifecycleAction = LifecycleAction(),
    val pageContentFetchError: LifecycleAction = LifecycleAction(),
)

/**
 * One lifecycle hook; without an [action] executing it does nothing.
 */
class LifecycleAction(private val action: ((context: ContextBase, event: Any?) -> Unit)? = null) {
    fun execute(context: ContextBase, event: Any?) {
        action?.invoke(context, event)
    }
}

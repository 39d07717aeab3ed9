/*
 * Wraps a cookie unit's CookieHandlerStateMachine in a DCMachine that starts in Initializing. The
 * private constructor leaves create as the only way to build one, on the app scope unless another
 * is given.
 */
package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a cookie unit over the cookies of the app's client.
 */
class CookieHandlerMachine private constructor(
    context: CookieHandlerContext,
    scope: CoroutineScope,
) : DCMachine<CookieHandlerState, CookieHandlerEvent, CookieHandlerContext>(context, scope) {

    override val initializingState: CookieHandlerState
        get() = CookieHandlerState.Initializing

    /**
     * The editor is given appGlobal's cookiesStorage itself, so cookies set by this unit go into
     * that shared storage.
     */
    override val stateMachine = CookieHandlerStateMachine(
        context, CookieMachineStorageEditor(context.appGlobal.cookiesStorage), scope, initializingState
    )

    companion object {
        suspend fun create(context: CookieHandlerContext, scope: CoroutineScope = appScope): CookieHandlerMachine =
            DCMachine.create { CookieHandlerMachine(context, scope) }
    }
}

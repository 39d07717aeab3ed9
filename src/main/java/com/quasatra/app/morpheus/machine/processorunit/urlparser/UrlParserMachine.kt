/*
 * Wraps UrlParserStateMachine in a DCMachine that starts in Initializing. Instances come only from
 * create, which uses the app scope unless another is passed; the state machine runs on that same
 * scope.
 */
package com.quasatra.app.morpheus.machine.processorunit.urlparser

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import kotlinx.coroutines.CoroutineScope

class UrlParserMachine private constructor(
    context: UrlParserContext,
    scope: CoroutineScope,
) : DCMachine<UrlParserState, UrlParserEvent, UrlParserContext>(context, scope) {

    override val initializingState: UrlParserState
        get() = UrlParserState.Initializing

    override val stateMachine = UrlParserStateMachine(context, scope, initializingState)

    companion object {
        suspend fun create(context: UrlParserContext, scope: CoroutineScope = appScope): UrlParserMachine =
            DCMachine.create { UrlParserMachine(context, scope) }
    }
}

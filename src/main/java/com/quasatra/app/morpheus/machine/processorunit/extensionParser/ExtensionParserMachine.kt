package com.quasatra.app.morpheus.machine.processorunit.extensionParser

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.machine.DCMachine
import kotlinx.coroutines.CoroutineScope

class ExtensionParserMachine private constructor(
    context: ExtensionParserContext,
    scope: CoroutineScope
) : DCMachine<ExtensionParserState, ExtensionParserEvent, ExtensionParserContext>(context, scope) {

    override val stateMachine: ExtensionParserStateMachine
    override val initializingState: ExtensionParserState
        get() = ExtensionParserState.Initializing

    init {
        // initializingState is a getter with no backing field, so reading it here during init is
        // safe whatever the property order.
        stateMachine = ExtensionParserStateMachine(context, scope, initializingState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subscribers are cleared after the base teardown has run.
        stateMachine.clearEventSubscriber()
    }

    /**
     * Factory for the machine; hands the constructor to the DCMachine factory.
     */
    companion object {
        /**
         * Creates and initializes an ExtensionParserMachine.
         * @param context The initial context for the machine.
         * @param scope The CoroutineScope that governs the machine's lifecycle.
         */
        suspend fun create(context: ExtensionParserContext, scope: CoroutineScope = appScope): ExtensionParserMachine {
            // The constructor is private, so every instance goes through DCMachine.create.
            return DCMachine.create {
                ExtensionParserMachine(context, scope)
            }
        }
    }
}

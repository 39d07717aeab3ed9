/*
 * An extension parser's states, with Initializing listed first.
 */
package com.quasatra.app.morpheus.machine.processorunit.extensionParser

sealed class ExtensionParserState {
    data object Initializing : ExtensionParserState()
    data object Ready : ExtensionParserState()
}

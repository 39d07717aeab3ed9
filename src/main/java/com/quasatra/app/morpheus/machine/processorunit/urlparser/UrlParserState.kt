/*
 * A URL parser's states; its machine starts in Initializing.
 */
package com.quasatra.app.morpheus.machine.processorunit.urlparser

sealed class UrlParserState {
    data object Initializing : UrlParserState()
    data object Ready : UrlParserState()
}

/*
 * An HTTP-client unit's states; the state machine moves to Ready.
 */
package com.quasatra.app.morpheus.machine.processorunit.httpclient

sealed class HttpClientState {
    data object Initializing : HttpClientState()
    data object Ready : HttpClientState()
}

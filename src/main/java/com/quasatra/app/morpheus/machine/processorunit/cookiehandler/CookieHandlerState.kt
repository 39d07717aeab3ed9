/*
 * A cookie unit's states; its machine starts in Initializing.
 */
package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

sealed class CookieHandlerState {
    data object Initializing : CookieHandlerState()
    data object Ready : CookieHandlerState()
}

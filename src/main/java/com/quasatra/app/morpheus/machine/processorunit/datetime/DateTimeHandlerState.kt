/*
 * A date-time unit's states; its machine starts in Initializing.
 */
package com.quasatra.app.morpheus.machine.processorunit.datetime

sealed class DateTimeHandlerState {
    data object Initializing : DateTimeHandlerState()
    data object Ready : DateTimeHandlerState()
}

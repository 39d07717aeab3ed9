/*
 * A timer unit's states; its machine starts in Initializing.
 */
package com.quasatra.app.morpheus.machine.processorunit.timer

sealed class TimerState {
    data object Initializing : TimerState()
    data object Ready : TimerState()
}

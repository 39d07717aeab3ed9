/*
 * Defines the timer's set and clear actions and their exact-name lookup; a set carries its delay
 * as TimerData.
 */
package com.quasatra.app.morpheus.machine.processorunit.timer

sealed class TimerEvent {
    data class SetDelayTimer(val data: TimerData) : TimerEvent()
    data object ClearDelayTimer : TimerEvent()
}

enum class TimerEventType {
    SET_DELAY_TIMER,
    CLEAR_DELAY_TIMER;

    companion object {
        fun from(type: String?): TimerEventType? = entries.firstOrNull { it.name == type }
    }
}

/**
 * @property delayTime the delay in milliseconds.
 */
data class TimerData(val delayTime: Double)

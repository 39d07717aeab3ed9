package com.quasatra.app.morpheus.machine.processorunit.timer

import com.quasatra.app.morpheus.machine.infra.publishRunAfterToSystemChannel
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.delay

/**
 * Waits [data]'s delay, then publishes the after event (SET_DELAY_TIMER_AFTER unless bound
 * otherwise) on the unit's channel and tells the system channel.
 */
internal suspend fun runDelayTimer(data: TimerData, machine: TimerStateMachine) {
    delay(data.delayTime.toLong())
    val context = machine.context
    val eventType = context.bindDelayTimerAfterEvent ?: "SET_DELAY_TIMER_AFTER"
    context.appGlobal.eventEmitter.publish(context.channelName, EventPayload(eventType, mapOf("delayTime" to data.delayTime)))
    publishRunAfterToSystemChannel(context, eventType, context.channelName)
}

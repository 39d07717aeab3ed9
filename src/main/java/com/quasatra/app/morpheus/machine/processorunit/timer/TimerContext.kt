package com.quasatra.app.morpheus.machine.processorunit.timer

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import kotlinx.coroutines.Job

/**
 * A timer unit: the events that set and clear its delay timer and the event it publishes when the
 * delay has passed.
 */
class TimerContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val channelName: String,
    val bindDelayTimerEvent: String?,
    val bindClearDelayTimerEvent: String?,
    val bindDelayTimerAfterEvent: String?,
) : ContextBase() {
    /** The running delay, if any. */
    @Volatile
    var timerJob: Job? = null
}

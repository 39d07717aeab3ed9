package com.quasatra.app.morpheus.machine.processorunit.datetime

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase

/**
 * A date-time unit: the event it is bound to, the event it answers with and the data-store path
 * it writes the time to.
 */
class DateTimeHandlerContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val channelName: String,
    val bindGetUnixTimeStampEvent: String?,
    val bindGetUnixTimeStampAfterEvent: String?,
    val targetPath: String?,
) : ContextBase()

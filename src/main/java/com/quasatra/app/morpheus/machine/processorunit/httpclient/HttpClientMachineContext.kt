package com.quasatra.app.morpheus.machine.processorunit.httpclient

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase

/**
 * An HTTP-client unit: the event that makes it call the server, the events it answers with, how
 * it maps the event's payload to a request, and the data-store path it writes the answer to.
 */
class HttpClientMachineContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val channelName: String,
    val bindRequestEvent: String?,
    val bindRequestAfterEvent: String?,
    val bindRequestErrorEvent: String?,
    val targetPath: String?,
    val optionMapping: List<String>?,
) : ContextBase()

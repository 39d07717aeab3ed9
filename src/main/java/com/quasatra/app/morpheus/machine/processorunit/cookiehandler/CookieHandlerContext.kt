package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase

/**
 * A cookie unit: the events it is bound to, how it maps their payload to a [CookieData], and
 * where in the data store a read cookie goes ("<rootDataStorePath>.<dataStorePath>.<key>").
 */
class CookieHandlerContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val channelName: String,
    val bindGetCookieEvent: String?,
    val bindSetCookieEvent: String?,
    val bindGetCookieAfterEvent: String?,
    val bindSetCookieAfterEvent: String?,
    val rootDataStorePath: String?,
    val dataStorePath: String,
    val optionMapping: List<String>?,
) : ContextBase() {
    /** The mapped input of the event being handled. */
    var tempMappedData: CookieData? = null

    /** Where the event being handled stores its cookie value. */
    var targetPath: String? = null
}

package com.quasatra.app.morpheus.machine.processorunit.urlparser

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import kotlinx.serialization.json.JsonElement

/**
 * A URL-parser unit: the events bound to its three actions, the events it answers with, how it
 * maps their payload and the data-store path it writes the result to.
 */
class UrlParserContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val channelName: String,
    val bindEncodeURIComponentEvent: String?,
    val bindReplaceLinkEvent: String?,
    val bindGetQueryStringEvent: String?,
    val bindEncodeURIComponentAfterEvent: String?,
    val bindReplaceLinkAfterEvent: String?,
    val bindGetQueryStringAfterEvent: String?,
    val targetPath: String?,
    val optionMapping: List<String>?,
) : ContextBase() {
    /** The result of the event being handled. */
    var tempMappedData: JsonElement? = null
}

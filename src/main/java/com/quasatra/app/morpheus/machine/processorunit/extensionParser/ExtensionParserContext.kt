/*
 * Holds one extension parser's settings: the event that triggers parsing, the completion event
 * name, the mapping queries and the config to transform. tempMappedData and error are the only
 * mutable fields; the state machine fills tempMappedData per event and clears it.
 */
package com.quasatra.app.morpheus.machine.processorunit.extensionParser

import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import kotlinx.serialization.json.JsonElement

data class ExtensionParserContext(
    override val id: String = "",
    override val parent: String = "",
    override val appGlobal: AppGlobal,
    override var error: String = "",
    override val timestamp: String = "",
    val channelName: String = "",
    val rootDataStorePath: String? = null,
    val optionMapping: List<String>? = null,
    val bindParseExtensionEvent: String? = null,
    val bindParseExtensionAfterEvent: String? = null,
    var tempMappedData: JsonElement? = null,
    val config: ExtensionConfig? = null
) : ContextBase()

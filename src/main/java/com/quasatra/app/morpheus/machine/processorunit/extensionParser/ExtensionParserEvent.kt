package com.quasatra.app.morpheus.machine.processorunit.extensionParser

import kotlinx.serialization.json.JsonElement

sealed class ExtensionParserEvent {
    /** Runs the extension script; [dataPayload] is read by the option mapping as "$dp". */
    data class ParseExtension(val dataPayload: JsonElement) : ExtensionParserEvent()
}

enum class ExtensionParserEventType {
    PARSE_EXTENSION;

    companion object {
        fun from(type: String?): ExtensionParserEventType? = entries.firstOrNull { it.name == type }
    }
}

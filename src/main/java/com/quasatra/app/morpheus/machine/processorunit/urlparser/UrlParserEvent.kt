package com.quasatra.app.morpheus.machine.processorunit.urlparser

import kotlinx.serialization.json.JsonObject

/**
 * The URL parser's actions, each with the payload its option mapping reads as "$dp".
 */
sealed class UrlParserEvent {
    data class EncodeUriComponent(val payload: JsonObject) : UrlParserEvent()
    data class ReplaceLink(val payload: JsonObject) : UrlParserEvent()
    data class GetQueryString(val payload: JsonObject) : UrlParserEvent()
}

enum class UrlParserEventType {
    ENCODE_URI_COMPONENT,
    REPLACE_LINK,
    GET_QUERY_STRING;

    companion object {
        fun from(type: String?): UrlParserEventType? = entries.firstOrNull { it.name == type }
    }
}

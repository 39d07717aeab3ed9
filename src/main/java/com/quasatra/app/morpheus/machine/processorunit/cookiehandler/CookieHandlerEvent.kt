package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

import kotlinx.serialization.json.JsonElement

/**
 * The cookie unit's actions, with the payload the option mapping reads as "$dp".
 */
sealed class CookieHandlerEvent {
    data class GetCookie(val dp: JsonElement) : CookieHandlerEvent()
    data class SetCookie(val dp: JsonElement) : CookieHandlerEvent()
}

enum class CookieHandlerEventType {
    GET_COOKIE,
    SET_COOKIE;

    companion object {
        fun from(type: String?): CookieHandlerEventType? = entries.firstOrNull { it.name == type }
    }
}

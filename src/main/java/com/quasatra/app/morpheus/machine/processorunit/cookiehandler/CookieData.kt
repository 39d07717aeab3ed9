package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

import kotlinx.serialization.Serializable

/**
 * A cookie as a cookie unit reads or writes it; [minutes] is its lifetime, as text.
 */
@Serializable
data class CookieData(
    val key: String? = null,
    val value: String? = null,
    val minutes: String? = null,
)

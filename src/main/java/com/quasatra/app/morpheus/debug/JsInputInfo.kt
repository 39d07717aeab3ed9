/*
 * Pairs one input key passed to a script with its value, stored as text.
 */
package com.quasatra.app.morpheus.debug

data class JsInputInfo(
    val inputKey: String,
    val value: String
)

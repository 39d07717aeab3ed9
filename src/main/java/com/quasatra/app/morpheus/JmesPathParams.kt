package com.quasatra.app.morpheus

import kotlinx.serialization.json.JsonElement

/**
 * jmes 規則。
 *
 * @property jsonInput 待處理物件。
 * @property rules jmes 規則。
 */
data class JmesPathParams(
    val jsonInput: JsonElement,
    val rules: List<String>,
)

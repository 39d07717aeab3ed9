/*
 * Names the script a JS engine record refers to, along with that script's inputs.
 */
package com.quasatra.app.morpheus.debug

data class JsEngineInfo(
    val scriptName: String,
    val data: List<JsInputInfo>
)

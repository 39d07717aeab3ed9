package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.Serializable

/**
 * What a mode changes on a node: the keys of the styles it adds.
 */
@Serializable
data class TemplateModeModifierContent(
    val style: List<String>? = null,
)

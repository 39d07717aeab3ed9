/*
 * Describes a serializable tree node that points to a component by id, with visibility, optional
 * per-mode modifiers and optional state.
 */
package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When encoded polymorphically as a DCNode, "component" is written as the type tag that selects
 * this class on decoding.
 */
@Serializable
@SerialName("component")
data class ComponentNode(
    val componentId: String,
    val visible: Boolean = true,
    override val modeModifier: Map<String, TemplateModeModifierContent>?,
    val state: DCNodeState? = null
) : DCNode() {
    // Serialized, but kept out of equals/hashCode/toString/copy
    override var style: String? = null
    override var name: String? = null
}

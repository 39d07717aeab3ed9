package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.Serializable

/**
 * A node of a template's content tree. [modeModifier] gives the node other styles in named
 * modes.
 */
@Serializable
sealed class DCNode {
    abstract val modeModifier: Map<String, TemplateModeModifierContent>?

    /** The key of the node's style in the template's styles. */
    abstract var style: String?

    abstract var name: String?
}

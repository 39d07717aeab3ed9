package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The kinds of entries in a page or component config's deps, told by each entry's "kind" field.
 */
object DCDepKind {
    const val COMPONENT = "component"
    const val TEMPLATE = "template"
    const val PROCESSOR = "processor"

    /** The kind of [dep], or null when it names none. */
    fun of(dep: JsonElement?): String? = ((dep as? JsonObject)?.get("kind") as? JsonPrimitive)?.contentOrNull
}

package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.misc.serializetion.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A page's config, fetched by tag.
 */
@Serializable
data class DCReadTagRelatedTypeRawData(
    val page: DCPageRaw? = null,
    /** Components, templates and processors the config refers to, by id (see DCDepKind). */
    val deps: Map<String, JsonElement>? = null,
) {
    fun toJsonString(): String = json.encodeToString(serializer(), this)
}

package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.misc.serializetion.json
import kotlinx.serialization.Serializable

/**
 * A page's config, fetched by tag.
 */
@Serializable
data class DCReadTagRelatedTypeRawData(
    val page: DCPageRaw? = null,
) {
    fun toJsonString(): String = json.encodeToString(serializer(), this)
}

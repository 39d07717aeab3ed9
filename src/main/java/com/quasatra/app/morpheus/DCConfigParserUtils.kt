package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.valueobject.Template

object DCConfigParserUtils {
    /** The template entry [templateId] of [config]'s deps, or null when missing or unreadable. */
    fun getTemplateByComponentConfig(templateId: String, config: DCReadComponentRelatedTypeRaw?): Template? =
        config?.deps?.get(templateId)?.let { runCatching { json.decodeFromJsonElement(Template.serializer(), it) }.getOrNull() }
}

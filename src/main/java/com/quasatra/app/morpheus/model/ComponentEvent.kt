package com.quasatra.app.morpheus.model

import kotlinx.serialization.json.JsonElement

/**
 * Config changes for the component whose config id is [componentId]; the path addresses the
 * component config, "EditAllConfig" the whole of it.
 */
sealed class ComponentEvent {
    abstract val componentId: String

    data class DeleteConfig(override val componentId: String, val path: String) : ComponentEvent()

    data class InsertConfig(
        override val componentId: String,
        val path: String,
        val value: JsonElement,
        val index: Int,
    ) : ComponentEvent()

    data class EditConfig(override val componentId: String, val path: String, val value: Any?) : ComponentEvent()
}

package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.ElementModelSerializer
import kotlinx.serialization.Serializable

/**
 * The component section of a component config.
 */
@Serializable
data class DCComponentRaw(
    val id: String,
    val channelName: String? = null,
    val extension: Map<String, DCExtensionRaw>? = null,
    /** The id of the template entry in the config's deps that lays the component out. */
    val templateId: String? = null,
    /** Ids of the processors in the config's deps that the component spawns. */
    val processorIds: List<String>? = null,
    /** The name the component's tracking and namespace use. */
    val name: String? = null,
    /** The models of the template's elements by element id; "_self" is the component's own. */
    val data: Map<String, @Serializable(with = ElementModelSerializer::class) ElementModel>? = null,
    /** Named models that elements merge in through their "properties" key. */
    val properties: Map<String, @Serializable(with = ElementModelSerializer::class) ElementModel>? = null,
)

package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.model.valueobject.ExecAt
import kotlinx.serialization.Serializable

/**
 * One extension entry of a page or component config.
 */
@Serializable
data class DCExtensionRaw(
    val execAt: ExecAt? = null,
)

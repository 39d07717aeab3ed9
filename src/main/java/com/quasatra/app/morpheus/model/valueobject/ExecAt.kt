package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.Serializable

/**
 * When an extension runs.
 */
@Serializable
enum class ExecAt {
    CONFIG_LOAD_AFTER,
}

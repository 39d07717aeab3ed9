package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.Serializable

/**
 * The state a template gives a node; the engine reads nothing of it, the renderer decodes it.
 */
@Serializable
class DCNodeState

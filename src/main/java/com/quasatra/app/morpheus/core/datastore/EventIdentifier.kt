package com.quasatra.app.morpheus.core.datastore

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marks a subscription's coroutine with the root path it listens to and who subscribed.
 */
data class EventIdentifier(
    val root: String,
    val from: String?,
) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<EventIdentifier>
}

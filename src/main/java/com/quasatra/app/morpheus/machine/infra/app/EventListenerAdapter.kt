/*
 * Wraps a plain payload callback so that it can be called as a suspend function.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.model.EventPayload

internal class EventListenerAdapter(
    private val receiver: (EventPayload) -> Unit
) {
    suspend operator fun invoke(payload: EventPayload) {
        receiver(payload)
    }
}

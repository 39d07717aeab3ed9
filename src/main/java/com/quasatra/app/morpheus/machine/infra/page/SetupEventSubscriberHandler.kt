/*
 * Lets callers invoke a plain payload callback as a suspend operator.
 */
package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.model.EventPayload

internal class SetupEventSubscriberHandler(
    private val receiver: (data: EventPayload) -> Unit
) {
    suspend operator fun invoke(data: EventPayload) {
        receiver(data)
    }
}

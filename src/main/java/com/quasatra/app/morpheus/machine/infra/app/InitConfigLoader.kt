package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw

/**
 * Exceptions from getInitConfig reach the caller; nothing is caught here.
 */
internal class InitConfigLoader(private val machine: AppStateMachine) {
    suspend operator fun invoke(): DCReadInitConfigTypeRaw =
        machine.context.appGlobal.infraService.getInitConfig()
}

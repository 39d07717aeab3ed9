package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw

/**
 * Exceptions from getInitConfig reach the caller; nothing is caught here. The DC service's
 * extension script comes with the init config and goes to the extension runner.
 */
internal class InitConfigLoader(private val machine: AppStateMachine) {
    suspend operator fun invoke(): DCReadInitConfigTypeRaw =
        machine.context.appGlobal.infraService.getInitConfig().also {
            machine.context.appGlobal.extensionRunner.setScript(machine.context.appGlobal.infraService.getExtensionScript())
        }
}

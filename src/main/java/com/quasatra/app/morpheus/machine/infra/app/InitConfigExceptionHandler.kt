/*
 * Acts as the coroutine exception handler for init-config loading. It logs the failure at error
 * level, then hands the exception to handleInitConfigError in a new coroutine on the machine's
 * scope.
 */
package com.quasatra.app.morpheus.machine.infra.app

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class InitConfigExceptionHandler(
    private val machine: AppStateMachine
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        DCLogger.log(LogLevel.Error) {
            "[KERNEL] AppStateMachine getInitConfig error: $exception"
        }
        // The handling runs in a separate coroutine on the machine's scope, not in the coroutine
        // that failed.
        machine.scope.launch {
            handleInitConfigError(machine, exception)
        }
    }
}

package com.quasatra.app.morpheus.model

import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.model.aggregate.DCReadInitConfigTypeRaw

/**
 * Actions of the app machine.
 */
sealed class AppEvent {
    /** Loads the init config again. */
    data object Refetch : AppEvent()

    data class GetInitConfigDone(val data: DCReadInitConfigTypeRaw?) : AppEvent()

    /** Everything the init config asks for is set up; the app may become Ready. */
    data object OnReadyToPublish : AppEvent()

    data class GetInitConfigError(val errorInfo: ErrorInfo) : AppEvent()

    data object Error : AppEvent()

    /** No machine of the app waits for its config any more. */
    data object AllResourceReady : AppEvent()
}

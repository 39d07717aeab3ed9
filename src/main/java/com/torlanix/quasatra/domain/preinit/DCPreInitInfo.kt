/*
 * Asks a QuasaTra app for its pre-init info: a null app or null info yields null, info carrying
 * errorInfo throws a DisplayCodeException, and info without errorInfo is returned.
 */
package com.torlanix.quasatra.domain.preinit

import com.quasatra.app.morpheus.DCInitInfo
import com.quasatra.app.morpheus.QuasaTraApp
import com.torlanix.base.retrofit.DisplayCodeException

internal suspend fun QuasaTraApp?.preInitialInfo(): DCInitInfo? {
    return loadPreInitialInfo(this)
}

private suspend fun loadPreInitialInfo(app: QuasaTraApp?): DCInitInfo? {
    if (app == null) return null
    val preInitInfo = app.getPreInitialInformation()
    if (preInitInfo != null) {
        if (preInitInfo.errorInfo != null) {
            // 無錯誤碼時為 0000，錯誤碼為空字串時為 9999
            val errorCode = preInitInfo.errorInfo?.code?.ifEmpty { "9999" } ?: "0000"
            // For example, code "E12" throws "DC-E12".
            throw DisplayCodeException("DC-$errorCode")
        }
        return preInitInfo
    }
    return null
}

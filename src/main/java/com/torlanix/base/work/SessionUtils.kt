/*
 * Session helpers: one reads the logout flag from the login settings, with any error reading as
 * false. The other rewrites a response into a 503 that marks the session as ended.
 */
package com.torlanix.base.work

import com.torlanix.base.config.NyConfigV2
import okhttp3.Response

object SessionUtils {
    @JvmStatic
    fun readLogoutFlag(): Boolean {
        return try {
            NyConfigV2.loginSettings().isLogoutFlagEnabled()
        } catch (t: Throwable) {
            false
        }
    }

    @JvmStatic
    fun buildSessionEndedResponse(originalResponse: Response): Response {
        // Only the code and message change, and the body and headers of the original response are
        // kept.
        return originalResponse.newBuilder()
            .code(503)
            .message("session ended, should be logout")
            .build()
    }
}

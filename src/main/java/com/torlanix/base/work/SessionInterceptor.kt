package com.torlanix.base.work

import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes the API client's responses through [sessionManager] while the shop has session management on: a
 * session-ended return code logs the member out (and, with the logout flag, the caller gets the 503 instead);
 * any other answer while logged in keeps the session alive.
 */
class SessionInterceptor(private val sessionManager: SessionManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val url = response.request.url.toString()
        if (!NyConfigV2.isSessionManagementEnabled()) return response
        // Only the calls that the login settings check have a session answer to read.
        if (sessionManager.findReturnCode(url) != null &&
            sessionManager.isSessionEnded(url, response.peekBody(Long.MAX_VALUE).string(), sessionManager.appContext)
        ) {
            return if (SessionUtils.readLogoutFlag()) SessionUtils.buildSessionEndedResponse(response) else response
        }
        if (LoginStatusHelper.isLogin()) sessionManager.enqueueKeepAlive()
        return response
    }
}

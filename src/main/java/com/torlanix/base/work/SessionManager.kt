/*
 * Decides from a response body whether the server has ended the login session, and logs out when
 * it has; it also schedules the keep-alive worker. isSessionEnded finds the expected code for the
 * request URL among the configured login check items. It then parses the body as JSON and reads
 * ReturnCode, which sits inside "data" for the session host. When the two codes match, it clears
 * the login state and logs out. WorkManager is created from appContext on first use.
 */
package com.torlanix.base.work

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.data.bffmodel.welcomepage.LoginCheckItem
import java.net.URL
import org.json.JSONObject

class SessionManager(val appContext: Context) {

    private val workManagerLazy = lazy {
        createWorkManager(this)
    }

    /**
     * Work enqueued with these constraints runs only while a network connection exists.
     */
    private val constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    @VisibleForTesting
    fun logout(context: Context) {
        val logoutModule = ModuleProvider.getInstance().getLoginManager()
        logoutModule.clearLoginState()
        logoutModule.logout(context)
    }

    fun findReturnCode(requestUrl: String): String? {
        // The first matching item wins. urlPattern is placed into the regex unchanged, so its
        // special characters act as regex syntax, and (?i) makes the match case-insensitive. For
        // example, the pattern "member/info" matches a URL ending in "/api/Member/Info?id=1".
        return NyConfigV2.loginSettings().loginCheckItems().find { it: LoginCheckItem ->
            requestUrl.matches(Regex(".*(?i)${it.urlPattern()}.*"))
        }?.returnCode()
    }

    fun getWorkManager(): WorkManager {
        return workManagerLazy.value
    }

    fun isSessionHost(url: URL): Boolean {
        val sessionHost = NyConfigV2.sessionHost()
        // Elvis binds tighter than >=, so a null host yields -1 and false. Any host that contains
        // the session host as a substring counts.
        return url.host?.indexOf(sessionHost) ?: -1 >= 0
    }

    fun enqueueKeepAlive() {
        val request = OneTimeWorkRequest.Builder(KeepSessionAliveWorker::class.java)
            .setConstraints(constraints)
            .build()
        // KEEP drops this request while a keep-alive with the same name is still pending or
        // running.
        getWorkManager().enqueueUniqueWork("session_manager_keep_alive", ExistingWorkPolicy.KEEP, request)
    }

    /**
     * If session ended and need to logout, return true
     */
    fun isSessionEnded(requestUrl: String, response: String, context: Context): Boolean {
        val sessionEndedCode = findReturnCode(requestUrl)
        val json = parseJson(response)
        val code = json?.let { extractReturnCode(it, requestUrl, "ReturnCode") }
        // The result is false when no check item matches the URL or the body has no readable code.
        val isSessionEnded = sessionEndedCode?.let {
            it == code
        } ?: false
        if (isSessionEnded) {
            // Logging out is a side effect of the check, so callers must not call it just to query
            // the state.
            logout(context)
        }
        return isSessionEnded
    }

    fun parseJson(response: String): JSONObject? = try {
        JSONObject(response)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun extractReturnCode(
        json: JSONObject,
        urlString: String,
        returnCode: String
    ): String? {
        return try {
            // responses from the session host wrap their payload in a "data" object
            if (isSessionHost(URL(urlString))) {
                // A missing "data" object or key throws here and is turned into null below, as is
                // a malformed URL.
                json.getJSONObject("data")?.getString(returnCode)
            } else {
                json.getString(returnCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    companion object {
        private fun createWorkManager(sessionManager: SessionManager): WorkManager {
            return WorkManager.getInstance(sessionManager.appContext)
        }
    }
}

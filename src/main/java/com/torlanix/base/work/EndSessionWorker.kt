/*
 * Ends the login session in the background by calling LoginApiClient.endSession once. An
 * HttpException makes WorkManager retry the job. Any other exception is logged in debug mode, and
 * the work still reports success.
 */
package com.torlanix.base.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.config.NyConfigV2
import retrofit2.HttpException

class EndSessionWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(
    appContext,
    params
) {
    override suspend fun doWork(): Result {
        return try {
            val response = LoginApiClient.endSession()
            if (NyConfigV2.isDebugMode()) {
                // The response may be null, in which case the log shows a null code.
                Log.d("EndSessionWorker", "${this.javaClass.name} do work, return code ${response?.code()}")
            }
            Result.success();
        } catch (e: HttpException) {
            Result.retry()
        } catch (e: Exception) {
            if (NyConfigV2.isDebugMode()) {
                Log.d("EndSessionWorker", "${this.javaClass.name} do work, return error $e")
            }
            // Non-HTTP failures count as done, so WorkManager does not run this work again for
            // them.
            Result.success()
        }
    }


}

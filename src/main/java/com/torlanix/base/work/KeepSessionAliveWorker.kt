/*
 * Pings the server through LoginApiClient.keepAlive so the login session stays open.
 * SessionManager.enqueueKeepAlive enqueues it as unique work that runs only with a network
 * connection. An HttpException asks WorkManager to retry, and any other exception ends the work as
 * a success.
 */
package com.torlanix.base.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.config.NyConfigV2
import retrofit2.HttpException

class KeepSessionAliveWorker(
    appContext: Context,
    params: WorkerParameters
) :

    CoroutineWorker(
        appContext,
        params
    ) {
    override suspend fun doWork(): Result {
        return try {
            val response = LoginApiClient.keepAlive()
            if (NyConfigV2.isDebugMode()) {
                // This logs the worker thread, which shows where CoroutineWorker runs doWork.
                Log.d("KeepSessionAliveWorker", "${this.javaClass.name} do work in ${Thread.currentThread().name}")
                Log.d("KeepSessionAliveWorker", "${KeepSessionAliveWorker::class.java.name} do work, return code ${response?.code()}")
            }
            Result.success();
        } catch (e: HttpException) {
            Result.retry()
        } catch (e: Exception) {
            if (NyConfigV2.isDebugMode()) {
                Log.d("KeepSessionAliveWorker", "${this.javaClass.name} do work, return error $e")
            }
            // The job reports success here even though keepAlive failed, so it is not retried.
            Result.success()
        }
    }
}

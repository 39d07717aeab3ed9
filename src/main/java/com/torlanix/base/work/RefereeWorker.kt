/*
 * Binds a referee from WorkManager input data: a GUID, shop id, optional location and employee
 * ids, and the time of the click. A click older than one day fails without any network call.
 * Otherwise the server's return code decides between success and failure, with the code stored
 * under "reason" in the output data. An HttpException asks WorkManager for a retry.
 */
package com.torlanix.base.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.utils.DeepLinkActionParser
import com.torlanix.data.model.referee.RefereeInsert
import retrofit2.HttpException

class RefereeWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(
    appContext,
    params
) {
    companion object {
    }

    /**
     * A missing key reads as -1 and becomes null, so a stored value of -1 also reads as null.
     */
    fun getOptionalInt(idKey: String): Int? {
        val id = inputData.getInt(idKey, -1)
        return if (id == -1) {
            null
        } else {
            id
        }
    }

    fun toResult(returnData: RefereeInsert?): Result {
        return if (returnData != null) {
            // Only "API0001" counts as success. Any other code is passed back as the failure
            // reason.
            if (returnData.returnCode == "API0001") {
                Result.success()
            } else {
                Result.failure(Data.Builder().putString("reason", returnData.returnCode).build())
            }
        } else {
            // A null response or body gives the failure reason "no data".
            Result.failure(Data.Builder().putString("reason", "no data").build())
        }
    }

    override suspend fun doWork(): Result {
        return try {
            val guId = inputData.getString("GUID_Key")
            // A missing shop id is sent as 0.
            val shopId = inputData.getInt("ShopId", 0)
            val locationId = getOptionalInt("LocationId")
            val employeeId = getOptionalInt("EmployeeId")
            val clickTime =
                inputData.getLong("RefereeClickTime", 0)
            // 86_400_000 ms is 24 hours, so a click from 25 hours ago (90_000_000 ms) fails. A
            // missing click time defaults to 0, which always counts as too old.
            if (System.currentTimeMillis() - clickTime > 86_400_000) {
                return Result.failure(Data.Builder().putString("reason", "over one day").build())
            }
            // A missing location is sent as -1, while a missing employee id is passed on as null.
            val response = WebApiClient.bindReferee(
                guId,
                shopId,
                locationId ?: -1,
                employeeId,
                true,
                DeepLinkActionParser.ActionType.BIND_REFEREE.value
            )
            toResult(response?.body())
        } catch (e: HttpException) {
            Result.retry()
        }
    }
}

package com.torlanix.base.utils

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlanix.IdManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.work.RefereeWorker

/** Acts on the shop's links that ask the app to do something (their "action" query parameter). */
object DeepLinkActionParser {
    enum class ActionType(val value: String) { BIND_REFEREE("bindReferee") }

    /**
     * A referee link (action=bindReferee with locationId, employeeId and clickTime, the time in ms the link was
     * clicked) binds this device to the referee in the background: the RefereeWorker, one at a time.
     */
    fun parse(context: Context, uri: Uri) {
        if (uri.getQueryParameter("action") != ActionType.BIND_REFEREE.value) return
        val input = Data.Builder()
            .putString("GUID_Key", IdManager().getGuid())
            .putInt("ShopId", NyConfigV2.getShopId())
            .putInt("LocationId", uri.getQueryParameter("locationId")?.toIntOrNull() ?: -1)
            .putInt("EmployeeId", uri.getQueryParameter("employeeId")?.toIntOrNull() ?: -1)
            .putLong("RefereeClickTime", uri.getQueryParameter("clickTime")?.toLongOrNull() ?: 0)
            .build()
        val request = OneTimeWorkRequest.Builder(RefereeWorker::class.java).setInputData(input).build()
        WorkManager.getInstance(context).enqueueUniqueWork(REFEREE_WORK, ExistingWorkPolicy.REPLACE, request)
    }

    const val REFEREE_WORK = "referee_binding"
}

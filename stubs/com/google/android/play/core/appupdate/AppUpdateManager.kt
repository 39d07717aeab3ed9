// Stand-in for Play Core in-app update (com.google.android.play:app-update, a closed Play service SDK). No app store
// is reachable, so the stand-in always answers that no update is available.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo(private val availability: Int) {
    fun updateAvailability(): Int = availability

    fun isUpdateTypeAllowed(type: Int): Boolean = availability == UpdateAvailability.UPDATE_AVAILABLE
}

class AppUpdateManager internal constructor() {
    fun getAppUpdateInfo(): Task<AppUpdateInfo> = Task(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE), null)

    /** Starts nothing (no store): false, as the real one answers when the flow can't start. */
    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int): Boolean =
        info.isUpdateTypeAllowed(type)
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager()
}

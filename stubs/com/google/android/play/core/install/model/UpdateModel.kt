// Stand-in for Play Core in-app update constants (com.google.android.play:app-update, a closed Play service SDK).
package com.google.android.play.core.install.model

object AppUpdateType {
    const val FLEXIBLE = 0
}

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
    const val DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3
}

package com.torlanix.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Opens the app's page in the app store (the web store page when no store app takes it), to rate the app. */
object AppRater {
    fun show(activity: Activity) {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
        try {
            activity.startActivity(store)
        } catch (e: ActivityNotFoundException) {
            ActivityNavUtils.openWebPage(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        }
    }
}

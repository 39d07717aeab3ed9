package com.torlanix.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Opens the app's page in the app store (the web store page when no store app takes it), to rate the app. */
object AppRater {
    private const val LAUNCHES_BEFORE_ASKING = 5

    /** Counts a launch; at the fifth one an activity asks the visitor to rate the app (once, see [NonGooglePlayPrefs]). */
    fun appLaunched(context: android.content.Context) {
        val prefs = com.torlanix.base.repo.sharedprefs.NonGooglePlayPrefs.getInstance(context)
        if (prefs.countLaunch() >= LAUNCHES_BEFORE_ASKING && context is Activity) {
            prefs.setRateAlerted()
            show(context)
        }
    }

    fun show(activity: Activity) {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
        try {
            activity.startActivity(store)
        } catch (e: ActivityNotFoundException) {
            ActivityNavUtils.openWebPage(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        }
    }
}

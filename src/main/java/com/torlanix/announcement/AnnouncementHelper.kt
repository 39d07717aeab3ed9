package com.torlanix.announcement

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.torlanix.MainActivityActionController
import com.torlanix.R
import com.torlanix.base.modulecontract.LoginManager
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper.Announcement
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper.ForceLogout

/** Which announcements and force-logout orders this device has already shown or obeyed. */
class AnnouncementSharedPreferencesHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.announcement", Context.MODE_PRIVATE)

    fun isShown(key: String): Boolean = prefs.getBoolean(key, false)

    fun setShown(key: String) = prefs.edit().putBoolean(key, true).apply()

    fun clear() = prefs.edit().clear().apply()
}

/**
 * Picks the announcement to show at start-up: forced update (101) and close-app (105) notices every time,
 * optional update (103) and plain notices (201) once each.
 */
class AnnouncementHelper(
    activity: Activity,
    private val controller: MainActivityActionController,
    private val listener: AnnouncementHelperListener,
) {
    fun interface AnnouncementHelperListener {
        /** [queued]: an announcement was handed to the controller. */
        fun onResult(queued: Boolean)
    }

    private val shown = AnnouncementSharedPreferencesHelper(activity)

    /** Hands the first announcement from [index] on that is due to the controller. */
    fun show(announcements: List<Announcement>, index: Int) {
        val due = announcements.drop(index).firstOrNull { it.Type == 101 || it.Type == 105 || !shown.isShown("announcement.${it.Id}") }
        if (due != null) {
            shown.setShown("announcement.${due.Id}")
            controller.setAnnouncement(due)
        }
        listener.onResult(due != null)
    }
}

/** Logs the member out when the shop orders it (once per order) and says why. */
class ForceLogoutHelper(
    private val activity: Activity,
    private val loginManager: LoginManager,
    private val controller: MainActivityActionController,
    private val listener: ForceLogoutHelperListener,
) {
    fun interface ForceLogoutHelperListener {
        fun onResult(loggedOut: Boolean)
    }

    private val done = AnnouncementSharedPreferencesHelper(activity)

    fun check(orders: List<ForceLogout>) {
        val order = orders.firstOrNull { !done.isShown("forceLogout.${it.Id}") }
        if (order != null) {
            done.setShown("forceLogout.${order.Id}")
            loginManager.logout(activity)
            controller.setForceLogoutMessage(order.Message.orEmpty())
        }
        listener.onResult(order != null)
    }

    fun showForceLogoutDialog(message: String) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.force_logout_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { controller.runNextAction() }
            .show()
    }
}

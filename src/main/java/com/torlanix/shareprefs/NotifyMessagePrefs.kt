package com.torlanix.shareprefs

import android.content.Context

/**
 * The notification centre's marks on this device: the send time of the newest act and member message seen (a
 * newer one shows its tab's dot) and the count of unread pushes.
 */
class NotifyMessagePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.notify", Context.MODE_PRIVATE)

    fun getLastActMessageTime(): Long = prefs.getLong(LAST_ACT, 0)

    fun setLastActMessageTime(time: Long) = prefs.edit().putLong(LAST_ACT, time).apply()

    fun getLastNormalMessageTime(): Long = prefs.getLong(LAST_NORMAL, 0)

    fun setLastNormalMessageTime(time: Long) = prefs.edit().putLong(LAST_NORMAL, time).apply()

    /** The notification centre was opened: no push is unread any more. */
    fun resetUnreadCount() = prefs.edit().putInt(UNREAD, 0).apply()

    private companion object {
        const val LAST_ACT = "lastActMessageTime"
        const val LAST_NORMAL = "lastNormalMessageTime"
        const val UNREAD = "unreadCount"
    }
}

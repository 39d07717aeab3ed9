package com.torlanix.notify

/** The notification centre's tabs by their page: the shop's messages, the member's own and the store announcement. */
enum class NotifyTab(private val position: Int) {
    NormalMessage(0), MemberMessage(1), StoreAnnouncement(2);

    fun getPosition(): Int = position
}

package com.torlanix.notify

import android.os.Bundle

/** One page of the notification centre: its fragment's class name and arguments, its tab's title and dot. */
class PagerWrapper(val className: String, val args: Bundle, private val title: String, private val hasNew: Boolean) {
    fun getTitle(): String = title

    /** Whether the page holds a message newer than the last one seen (its tab shows a dot). */
    fun hasNew(): Boolean = hasNew
}

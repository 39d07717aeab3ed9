package com.torlanix.base.utils

import android.net.Uri

object UrlChecker {
    /** Whether [url]'s path holds [key]'s path (a page of the shop's site, e.g. "/Pay/Finish"), ignoring case. */
    fun isMatch(url: String?, key: String): Boolean {
        val path = url?.let { Uri.parse(it).path } ?: return false
        return path.contains(Uri.parse(key).path.orEmpty(), ignoreCase = true)
    }
}

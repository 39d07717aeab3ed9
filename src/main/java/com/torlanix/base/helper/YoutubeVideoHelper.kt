package com.torlanix.base.helper

import android.net.Uri

/** Reads a [link] as a YouTube video (youtube.com/watch?v=ID, youtu.be/ID). */
class YoutubeVideoHelper(private val link: String) {
    private val uri = Uri.parse(link)

    fun isYoutubeLink(): Boolean = getVideoId() != null

    /** The video's id, or null when [link] is no YouTube video. */
    fun getVideoId(): String? = when (uri.host?.removePrefix("www.")?.removePrefix("m.")) {
        "youtube.com" -> uri.getQueryParameter("v")
        "youtu.be" -> uri.pathSegments.firstOrNull()
        else -> null
    }?.takeIf { it.isNotEmpty() }
}

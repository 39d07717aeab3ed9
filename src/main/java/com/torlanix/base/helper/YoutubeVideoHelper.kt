package com.torlanix.base.helper

import android.net.Uri

/** Reads the video id out of a YouTube link (watch, short, embed) and gives the link that plays it. */
class YoutubeVideoHelper(private val url: String) {
    /** The watch link of the video; null when [url] names no YouTube video. */
    fun getVideoUrl(): String? {
        val uri = Uri.parse(url)
        val id = when {
            uri.host?.endsWith("youtu.be") == true -> uri.lastPathSegment
            uri.host?.contains("youtube.com") != true -> null
            uri.getQueryParameter("v") != null -> uri.getQueryParameter("v")
            uri.pathSegments.firstOrNull() in setOf("embed", "shorts") -> uri.pathSegments.getOrNull(1)
            else -> null
        }
        return id?.takeIf { it.isNotEmpty() }?.let { "https://www.youtube.com/watch?v=$it" }
    }
}

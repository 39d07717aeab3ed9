package com.torlanix.targetutils

import android.content.Context
import com.torlanix.utils.ActivityNavUtils

/** The shop's LINE official account by its add-friend link [url]: opens in LINE (or the browser without it). */
class AddLineFriend(private val url: String) {
    fun open(context: Context?) = ActivityNavUtils.openWebPage(context, url)
}

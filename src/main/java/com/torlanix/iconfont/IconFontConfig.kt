package com.torlanix.iconfont

import android.content.Context

object IconFontConfig {
    /** The names of the icon glyphs the app knows (the module's ico_* strings). */
    fun getIconFontNames(context: Context): List<String> =
        listOf("ico_close", "ico_coupon", "ico_shortcut", "ico_store")
}

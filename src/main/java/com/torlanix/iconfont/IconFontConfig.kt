package com.torlanix.iconfont

import android.content.Context
import com.torlanix.R

object IconFontConfig {
    /** The names of the glyphs of the app's icon font (R.array.icon_font_names). */
    fun getIconFontNames(context: Context): List<String> = context.resources.getStringArray(R.array.icon_font_names).toList()
}

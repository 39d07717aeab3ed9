package com.torlanix.base.utils.ui

import android.graphics.Typeface
import android.widget.TextView

object TextViewUtils {
    /** Draws [textView]'s glyph names in the icon font (bold system text until the shop's icon font is bundled). */
    fun setIconFont(textView: TextView) {
        textView.typeface = Typeface.DEFAULT_BOLD
    }
}

package com.torlanix.base.views.custom

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.torlanix.base.utils.ui.TextViewUtils

/** A text view that shows an icon-font glyph. */
class IconTextView(context: Context) : AppCompatTextView(context) {
    init {
        TextViewUtils.setIconFont(this)
    }
}

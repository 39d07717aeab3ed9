package com.torlanix.base.utils.htmlSpanner

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Reads HTML as styled text. */
class HtmlSpanner {
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

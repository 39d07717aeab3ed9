package com.torlanix.base.views.custom

import android.text.SpannableStringBuilder
import android.text.Spanned

/** Appends [text] styled with [span]. */
fun SpannableStringBuilder.appendWithSpan(text: CharSequence, span: Any): SpannableStringBuilder =
    append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

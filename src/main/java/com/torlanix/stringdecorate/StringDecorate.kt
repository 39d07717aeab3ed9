package com.torlanix.stringdecorate

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/** A text built by wrapping decorations around a plain string. */
interface StringDecorate {
    fun decorate(): CharSequence
}

/** The plain string the decorations start from. */
class EndOfString(private val text: String) : StringDecorate {
    override fun decorate(): CharSequence = text
}

/** [inner]'s text at [sizeDp] dp. */
class ReSizeStringDecorate(private val inner: StringDecorate, private val sizeDp: Int) : StringDecorate {
    override fun decorate(): CharSequence = SpannableString(inner.decorate()).apply {
        setSpan(AbsoluteSizeSpan(sizeDp, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/** [inner]'s text followed by [end]. */
class EndConcateStringDecorate(private val end: String, private val inner: StringDecorate) : StringDecorate {
    override fun decorate(): CharSequence = SpannableStringBuilder(inner.decorate()).append(end)
}

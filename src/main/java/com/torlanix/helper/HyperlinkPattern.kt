package com.torlanix.helper

import java.util.regex.Matcher
import java.util.regex.Pattern

/** A link pattern ([regex]) to find web links in a post's text. */
class HyperlinkPattern(regex: String) {
    private val pattern = Pattern.compile(regex)

    fun matcher(text: CharSequence): Matcher = pattern.matcher(text)
}

package com.torlanix.utils

import android.widget.TextView
import androidx.core.view.ViewCompat

object ContentDescriptionUtils {
    /** Lets screen readers announce [textView] as a heading. */
    fun markAsHeading(textView: TextView) = ViewCompat.setAccessibilityHeading(textView, true)
}

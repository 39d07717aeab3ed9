package com.torlanix.theme

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat

object AppCompatTintUtil {
    /** Tints [view]'s background [color], and [pressedColor] while it is pressed. */
    fun setBackgroundTint(view: View, color: Int, pressedColor: Int) {
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        ViewCompat.setBackgroundTintList(view, ColorStateList(states, intArrayOf(pressedColor, color)))
    }
}

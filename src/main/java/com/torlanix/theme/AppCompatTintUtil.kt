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

    /** A copy of [drawable] tinted [color], and [pressedColor] while pressed; null without a drawable. */
    fun getTintDrawable(drawable: android.graphics.drawable.Drawable?, color: Int, pressedColor: Int): android.graphics.drawable.Drawable? =
        drawable?.mutate()?.let { androidx.core.graphics.drawable.DrawableCompat.wrap(it) }?.also {
            androidx.core.graphics.drawable.DrawableCompat.setTintList(
                it, ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressedColor, color)),
            )
        }

    /** Colours [textView]'s text [color]. */
    @JvmStatic
    fun tintTextColor(textView: android.widget.TextView, color: Int) = textView.setTextColor(color)
}

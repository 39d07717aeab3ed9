/*
 * Shows one picture as a list's empty state, inside a frame whose whole visibility show and hide
 * switch; showEmpty and hideEmpty do the same as those two. The picture starts centred.
 * setMarginTopWithGravityTop replaces its layout params with top-centre gravity and a top margin,
 * and setDefaultPosition puts the centred params back.
 */
package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * A list's empty state: one picture (the layout's `android:src` or [setEmptyImage]), centred unless pinned near the
 * top ([setMarginTopWithGravityTop]).
 */
class TorlanixEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }

    init {
        // Reads android:src as a resource id; 0 means the attribute is absent, so no picture is
        // set.
        attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0)?.takeIf { it != 0 }?.let(::setEmptyImage)
    }

    fun setEmptyImage(@DrawableRes drawable: Int) = image.setImageResource(drawable)

    fun setDefaultPosition() {
        image.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    fun setMarginTopWithGravityTop(marginTop: Int) {
        // New params replace the old ones, so a margin set here does not survive
        // setDefaultPosition.
        image.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            .apply { topMargin = marginTop }
    }

    /** Lays the picture out again after its position changed. */
    fun refreshLayout() = image.requestLayout()

    fun showEmpty() = show()

    fun hideEmpty() = hide()

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}

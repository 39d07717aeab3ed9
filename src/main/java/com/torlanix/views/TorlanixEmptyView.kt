package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes

/** A list's empty state: one picture, centred unless pinned near the top ([setMarginTopWithGravityTop]). */
class TorlanixEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).also { addView(it) }
    private var marginTop = -1

    fun setEmptyImage(@DrawableRes drawable: Int) = image.setImageResource(drawable)

    /** Pins the picture [marginTop] dp below the top; [refreshLayout] applies it. */
    fun setMarginTopWithGravityTop(marginTop: Int) {
        this.marginTop = marginTop
    }

    fun refreshLayout() {
        image.layoutParams = if (marginTop < 0) {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        } else {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                .apply { topMargin = (marginTop * resources.displayMetrics.density).toInt() }
        }
    }

    fun showEmpty() {
        visibility = View.VISIBLE
    }

    fun hideEmpty() {
        visibility = View.GONE
    }
}
